/*
 * Shows one button that hands the location permission request to the host through Callback. The
 * fragment requests nothing itself and keeps no state besides that host reference.
 */
package app.chat.s2s.kotlin.fragments

import android.content.Context
import android.os.Bundle
import android.view.View

import app.chat.s2s.R
import app.chat.s2s.kotlin.ParentFragment
import kotlinx.android.synthetic.main.fragment_location_permission.view.*

class LocationPermissionFragment : ParentFragment() {

    lateinit var callback: Callback

    companion object {
        val TAG : String? = LocationPermissionFragment::class.simpleName
        /**
         * Arguments are an empty Bundle, and getArgumentData reads none.
         */
        fun newInstance(): LocationPermissionFragment {
            val args = Bundle()
            val fragment = LocationPermissionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface Callback {
        fun askLocationPermission()
    }

    override fun initializeListener() {
        // callback is assigned only when initializeCallback receives a host context that
        // implements Callback.
        view!!.button_ask_location.setOnClickListener {
            callback.askLocationPermission()
        }
    }

    override fun onClick(v: View?) {
    }

    override fun setData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_location_permission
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
