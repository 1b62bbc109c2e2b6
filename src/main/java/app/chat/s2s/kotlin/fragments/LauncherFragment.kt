/*
 * Shows the opening screen with a linked terms notice and a continue button. Tapping the button
 * only forwards to the host through Callback. initializeCallback stores that host only when the
 * host context implements Callback, so this must happen before the listener can fire.
 */
package app.chat.s2s.kotlin.fragments

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View

import app.chat.s2s.R
import app.chat.s2s.kotlin.ParentFragment
import kotlinx.android.synthetic.main.fragment_launcher.view.*

class LauncherFragment : ParentFragment() {

    lateinit var callback: Callback

    companion object {
        var TAG : String? = LauncherFragment::class.simpleName
        /**
         * Arguments are an empty Bundle, so getArgumentData has nothing to read.
         */
        fun newInstance(): LauncherFragment {
            val args = Bundle()
            val fragment = LauncherFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface Callback {
        fun launchEnterMobileNumberFragment()
    }

    override fun initializeListener() {
        view!!.button_accept_continue.setOnClickListener {
                callback.launchEnterMobileNumberFragment()
        }
    }

    override fun onClick(v: View?) {
    }

    override fun setData() {
        val termAndCondition =
            "Tap `Agree and continue` to accept<br>the" + "<a href=\'http://terms.example/terms_of_use\' > Terms of Service </a>"
        // Html.fromHtml turns the anchor tag into a clickable span inside the styled text.
        view!!.tv_term_and_condition.text = Html.fromHtml(termAndCondition)
        // Without LinkMovementMethod the link would still render, but tapping it would not open
        // it.
        view!!.tv_term_and_condition.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_launcher
    }

    override fun initializeCallback(context: Context?) {
        if (context is Callback) {
            this.callback = context
        }
    }

    override fun destroyCallback() {
    }

    override fun getArgumentData(bundle: Bundle?) {
    }


}
