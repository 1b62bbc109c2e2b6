/*
 * Second step of phone verification. It gets the number through its arguments and shows it. A
 * one-minute countdown starts when data is set. The user can submit a 6-character code to the
 * host's Callback.verifyOtp. When the countdown ends, a retry link appears that asks the host to
 * return to number entry. Detaching cancels the countdown.
 */
package app.chat.s2s.kotlin.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import app.chat.s2s.AllFunctions
import app.chat.s2s.R
import app.chat.s2s.kotlin.ParentFragment

import java.util.Locale

class EnterOtpFragment: ParentFragment() {
    /**
     * 60 seconds in milliseconds; with the 1000 ms interval, onTick fires about once per second.
     */
    val TIMER_TOTAL_TIME: Long = 60*1000
    val TIMER_TIME_INTERVAL: Long = 1000

    companion object {
        val TAG = EnterOtpFragment::class.simpleName
        val KEY_MOBILE_NUMBER = "app.chat.s2s.kotlin.fragments.KEY_MOBILE_NUMBER"

        /**
         * The number travels in the arguments bundle and is read back by getArgumentData during
         * onCreate.
         */
        fun newInstance(mobileNumber: String): EnterOtpFragment {
            val bundle = Bundle().also {
                it.putString(KEY_MOBILE_NUMBER, mobileNumber)
            }

            return EnterOtpFragment().apply {
                arguments = bundle
            }
        }
    }

    lateinit var mobileNumber: String
    lateinit var callback: Callback
    lateinit var countDownTimer: CountDownTimer

    override fun getLayoutId(): Int {
        return R.layout.fragment_enter_otp
    }

    override fun getArgumentData(arguments: Bundle?) {
        arguments ?: return
        mobileNumber = arguments.getString(KEY_MOBILE_NUMBER, "")
    }

    override fun initializeCallback(context: Context?) {
        if(context is Callback) callback = context
    }

    /**
     * Cancels the countdown on detach, so onTick and onFinish stop firing for a fragment that has
     * left.
     */
    override fun destroyCallback() {
        stopTimer()
    }

    override fun initializeListener() {
        view!!.findViewById<Button>(R.id.button_submit_code).setOnClickListener {
            if(isValidOtp()) {
                callback.verifyOtp(view!!.findViewById<EditText>(R.id.et_otp).text.toString().trim())
            } else {
                AllFunctions.showMessage(context, getString(R.string.text_invalid_code))
            }
        }

        view!!.findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            callback.launchEnterMobileNumberFragment()
        }
    }

    /**
     * Exactly 6 characters after trimming: " 123456 " passes and "12345" fails; the characters
     * themselves are not checked.
     */
    fun isValidOtp(): Boolean {
        return view!!.findViewById<EditText>(R.id.et_otp).text.toString().trim().length == 6
    }

    override fun setData() {
        view!!.findViewById<TextView>(R.id.tv_text_static_enter_otp).text = "Verify $mobileNumber"
        view!!.findViewById<TextView>(R.id.tv_description).text = "Waiting to automatically detect an SMS sent to $mobileNumber"

        startTimer()
    }

    /**
     * An existing timer is cancelled first, so two countdowns never write to the same text view.
     */
    private fun startTimer() {
        if (::countDownTimer.isInitialized) stopTimer()
        countDownTimer = object : CountDownTimer(TIMER_TOTAL_TIME, TIMER_TIME_INTERVAL) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // view becomes null once the fragment's view is destroyed, so each tick checks
                // before writing.
                if(view?.findViewById<TextView>(R.id.timer_text) != null)
                // millisUntilFinished of 45000 divided by 1000 gives 45, shown as "00:45"; values
                // under 10 get a leading zero.
                view!!.findViewById<TextView>(R.id.timer_text).text = "Please wait...   " + "00:" + String.format(
                    Locale.getDefault(),"%02d", (millisUntilFinished/TIMER_TIME_INTERVAL))
            }

            // At the end of the minute the countdown text is hidden and tv_retry is shown in its
            // place.
            override fun onFinish() {
                if(view?.findViewById<TextView>(R.id.timer_text) != null) {
                    view!!.findViewById<TextView>(R.id.timer_text).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_retry).visibility = View.VISIBLE

                }
            }
        }.start()
    }

    private fun stopTimer() {
        countDownTimer.cancel()
    }

    override fun onClick(v: View?) {

    }

    interface Callback {
        fun verifyOtp(otp: String)
        fun launchEnterMobileNumberFragment()
    }
}
