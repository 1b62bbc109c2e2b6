/*
 * Base fragment that fixes the lifecycle order for its subclasses. On attach it keeps the host as
 * Callbacks if the host implements it, and then calls initializeCallback. onCreate hands the
 * arguments bundle to getArgumentData. Listeners and data are set up only once the activity is
 * created. Detaching calls destroyCallback.
 */
package app.chat.s2s.kotlin

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson

abstract class ParentFragment: Fragment(), View.OnClickListener {
    protected var activity: Activity? = null
    protected var fView: View? = null
    protected lateinit var parentCallback: Callbacks
    var gson: Gson = Gson()

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getArgumentData(arguments)

    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fView = inflater.inflate(getLayoutId(), container, false)
        return fView
    }

    /**
     * Runs after onCreateView, so view is already inflated when initializeListener and setData
     * look up widgets.
     */
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity = getActivity()
        initializeListener()
        setData()
    }

    /**
     * parentCallback is assigned only when the host implements Callbacks; as a lateinit property
     * it throws if read while unset.
     */
    final override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is Callbacks) parentCallback = context
        initializeCallback(context)
    }

    final override fun onDetach() {
        super.onDetach()
        destroyCallback()
    }

    abstract fun getLayoutId(): Int

    abstract fun getArgumentData(arguments: Bundle?)
    abstract fun initializeCallback(context: Context?)
    abstract fun destroyCallback()
    abstract fun initializeListener()
    abstract fun setData()

    interface Callbacks {
        fun showProgressDialog()
        fun hideProgressDialog()
    }
}
