/*
 * Base screen that hosts a stack of fragments in R.id.container. onCreate runs the subclass hooks
 * in a fixed order, then listens for back-stack changes and passes the fragment now in the
 * container to onFragmentChange. setFragment pushes screens under a tag and the pop methods take
 * them off again. Back closes the activity once only one entry remains.
 */
package app.chat.s2s.kotlin

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity

import app.chat.s2s.R

import com.google.gson.Gson

abstract class ParentActivity: AppCompatActivity() {
    protected lateinit var context: Context
    protected lateinit var activity: AppCompatActivity
    protected lateinit var dialog: Dialog
    protected lateinit var gson: Gson

    /**
     * Final so subclasses cannot reorder startup: the layout is set before initialize, setListener
     * and setData run, so those hooks can already find views.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = this
        context = this
        gson = Gson()

        setContentView(getLayoutId())
        initialize()
        setListener()
        setData()

        setBackStackChangeListener()
    }

    private fun setBackStackChangeListener() {
        supportFragmentManager.addOnBackStackChangedListener(object: FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                onFragmentChange(getCurrentFragment())
            }
        })
    }

    abstract fun getLayoutId(): Int
    abstract fun initialize()
    abstract fun setListener()
    abstract fun setData()
    abstract fun onFragmentChange(fragment: Fragment?)

    /**
     * Replaces what R.id.container shows and records the step under tag, so popFragment(tag) can
     * undo it later; commitAllowingStateLoss commits even after state is saved, so the change may
     * be absent after a restore.
     */
    protected fun setFragment(fragment: Fragment, tag: String?) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment, tag)
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * A null name with the inclusive flag pops every back-stack entry, not just the top one.
     */
    fun popAllFragments() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun popCurrentFragment() {
        supportFragmentManager.popBackStack()
    }

    fun popCurrentFragmentImmediate(): Boolean {
        return supportFragmentManager.popBackStackImmediate()
    }

    /**
     * Inclusive, so the entry added under fragmentTag is removed along with everything pushed
     * after it.
     */
    fun popFragment(fragmentTag: String) {
        supportFragmentManager.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    override fun onBackPressed() {
        // With only one fragment left, close the activity instead of leaving an empty container
        if(supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        }else {
            finish()
        }
    }
}
