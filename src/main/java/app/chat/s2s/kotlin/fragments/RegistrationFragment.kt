/*
 * Collects a name, date of birth and gender, checks them, and registers the user. The picker
 * dialog and the radio listeners fill the date_of_birth and gender fields, validateForm sets name,
 * and the continue listener copies all three into the shared FacebookLoginResult before addUser
 * sends the request. On an OK status, the returned user_id goes into that shared object, the
 * account is marked created, and the host is asked to open the main activity.
 */
package app.chat.s2s.kotlin.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import app.chat.s2s.AllFunctions
import app.chat.s2s.R
import app.chat.s2s.SharedPreference
import app.chat.s2s.dataModel.FacebookLoginResult
import app.chat.s2s.kotlin.AppActivity
import app.chat.s2s.kotlin.NetworkHandler
import app.chat.s2s.kotlin.ParentFragment
import app.chat.s2s.utils.DateOfBirthPickerDialog
import kotlinx.android.synthetic.main.fragment_registration.view.*

import org.json.JSONObject

class RegistrationFragment : ParentFragment() {

    lateinit var callback: Callback

    companion object {
        val TAG: String? = RegistrationFragment::class.simpleName
        fun newInstance(): RegistrationFragment {
            val args = Bundle()
            val fragment = RegistrationFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only by validateForm, and only when the trimmed input has at least 3 characters.
     */
    var name = ""
    /**
     * Stays empty until a date is picked, and validateForm treats empty as missing.
     */
    var date_of_birth = ""
    /**
     * Stays empty until a radio button is tapped, then holds KEY_MALE or KEY_FEMALE.
     */
    var gender = ""
    val KEY_MALE = "Male"
    val KEY_FEMALE = "Female"

    interface Callback {
        fun launchMainActivity(bundle: Bundle?)
    }

    override fun initializeListener() {

        view!!.button_continue.setOnClickListener {
            // Connectivity is checked first, so an offline tap shows a message without validating
            // the form.
            if (AllFunctions.checkConnection()) {
                if (validateForm()) {
                    // The shared FacebookLoginResult is filled in before addUser so the request
                    // can read name, gender, date of birth and country from it.
                    val facebookLoginResult = FacebookLoginResult.getInstance()
                    facebookLoginResult.setName(name)
                    facebookLoginResult.setGender(gender)
                    facebookLoginResult.setDate_of_birth(date_of_birth)
                    facebookLoginResult.setCountry(AllFunctions.getCountryCode(context))
                    FacebookLoginResult.setInstance(facebookLoginResult)
                    addUser()
                }
            } else {
                AllFunctions.showMessage(context,resources.getString(R.string.text_no_internet_connection))
            }
        }


        // Both the field container and the button open the same picker.
        view!!.input_layout_dob.setOnClickListener {
            openDOBPickerDialog()
        }

        view!!.button_choose_dob.setOnClickListener {
            openDOBPickerDialog()
        }

        view!!.radio_male.setOnClickListener {
            gender = KEY_MALE
        }

        view!!.radio_female.setOnClickListener {
            gender = KEY_FEMALE
        }

    }

    override fun onClick(v: View?) {
    }

    override fun setData() {

    }

    fun openDOBPickerDialog() {
        val dateOfBirthPickerDialog = DateOfBirthPickerDialog()
        dateOfBirthPickerDialog.setCallbacks(object : DateOfBirthPickerDialog.Callbacks {
            override fun onDateSelected(date: Int, month: Int, year: Int) {
                // date and month are 1-based indices into the resource arrays
                val month_array = resources.getStringArray(R.array.month)
                val date_array = resources.getStringArray(R.array.date)
                // For onDateSelected(5, 3, 1990), this joins date_array[4], month_array[2] and
                // 1990 with single spaces.
                date_of_birth = date_array[date - 1] + " " + month_array[month - 1] + " " + year.toString()
                view!!.et_dob.setText(date_of_birth)

            }
        })
        // The dialog is shown through childFragmentManager, so it belongs to this fragment.
        dateOfBirthPickerDialog.show(childFragmentManager, "TAG")

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_registration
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


    /**
     * Every check runs even after one fails, so all problems are reported at once. For example, "
     * Al " trims to 2 characters and gets the name error.
     */
    fun validateForm(): Boolean {
        var status = true
        if (view!!.et_name.text.toString().trim().length < 3) {
            status = false
            view!!.input_layout_name.error = "Invalid Name"
        } else {
            name = view!!.et_name.text.toString().trim()
        }

        if (TextUtils.isEmpty(date_of_birth)) {
            AllFunctions.showMessage("Select your date of birth.")
            status = false
        }
        if (TextUtils.isEmpty(gender)) {
            AllFunctions.showMessage("Select your gender.")
            status = false
        }

        return status
    }

    fun addUser() {
        // The progress dialog is hidden again in both onSuccess and onFailure.
        parentCallback.showProgressDialog()
        NetworkHandler.CALL.addUser(object : NetworkHandler.NetworkCallback {
            override fun onSuccess(response: String?) {
                parentCallback.hideProgressDialog()
                val json = JSONObject(response)
                AllFunctions.showLog(TAG,"STATUS: "+json.getString(AppActivity.KEY_STATUS)+"  MSG: "+json.getString(AppActivity.KEY_MSG))

                // Any status other than STATUS_OK only logs, which leaves the user on this form.
                if (TextUtils.equals(json.getString(AppActivity.KEY_STATUS),AppActivity.STATUS_OK)) {
                    val facebookLoginResult = FacebookLoginResult.getInstance()
                    // user_id is saved and the account flag is set before the host switches
                    // screens.
                    facebookLoginResult.setId(json.getString("user_id"))
                    SharedPreference.isAccountCreated(true)
                    callback.launchMainActivity(null)
                }
                }

            override fun onFailure(error: String?) {
                parentCallback.hideProgressDialog()
                // The error string passed to onFailure is shown unchanged.
                AllFunctions.showMessage(error)
                    }
        })
        }

}
