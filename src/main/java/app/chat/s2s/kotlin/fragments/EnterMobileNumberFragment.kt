/*
 * First step of phone verification: it shows a number field and a next button. Tapping next first
 * checks the connection and then the number's length. Only then does it pass the trimmed number to
 * the host's Callback.verifyNumber; otherwise it shows a message.
 */
package app.chat.s2s.kotlin.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import app.chat.s2s.AllFunctions
import app.chat.s2s.R
import app.chat.s2s.kotlin.ParentFragment

class EnterMobileNumberFragment: ParentFragment() {
    lateinit var callback: EnterMobileNumberFragment.Callback

    companion object {
        var TAG = EnterMobileNumberFragment::class.simpleName

        fun newInstance(): EnterMobileNumberFragment {
            val bundle = Bundle()

            return EnterMobileNumberFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mobile_verification
    }

    override fun getArgumentData(arguments: Bundle?) {

    }

    /**
     * callback is set only when the host implements Callback, and the click handler reads it
     * without checking.
     */
    override fun initializeCallback(context: Context?) {
        if(context is Callback) callback = context
    }

    override fun destroyCallback() {

    }

    /**
     * The number reaches callback only when AllFunctions.checkConnection() returns true and
     * validateNumber passes; each failure shows its own message string instead.
     */
    override fun initializeListener() {
        view!!.findViewById<Button>(R.id.button_next).setOnClickListener {
            if(AllFunctions.checkConnection()) {
                if(validateNumber()) {
                    callback.verifyNumber(view!!.findViewById<EditText>(R.id.edit_text_phone_number).text.toString().trim())
                } else {
                    AllFunctions.showMessage(getString(R.string.text_invalid_number))
                }
            }else {
                AllFunctions.showMessage(getString(R.string.text_no_internet_connection))
            }
        }
    }

    /**
     * Only the length is checked, after trimming: " 1234 " trims to 4 characters and passes, while
     * "123" fails.
     */
    private fun validateNumber(): Boolean {
        return view!!.findViewById<EditText>(R.id.edit_text_phone_number).text
            .toString().trim().length > 3
    }

    override fun setData() {

    }

    override fun onClick(v: View?) {

    }

    interface Callback {
        fun verifyNumber(number: String)
    }
}
