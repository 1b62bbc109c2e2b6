/*
 * Builds a dialog from the progress_dialog layout with a transparent window background, returned
 * unshown so the caller controls show and dismiss.
 */
package app.chat.s2s.kotlin.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater

import app.chat.s2s.R

class ProgressDialog {
    companion object {
        fun progressDialog(context: Context): Dialog {
            val dialog = Dialog(context)
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.progress_dialog, null))
            // Back presses and outside touches cannot close it, so the caller must dismiss it.
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }
    }

}
