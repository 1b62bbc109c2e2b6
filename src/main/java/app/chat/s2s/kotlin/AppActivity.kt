/*
 * Runs phone-number sign-in and routes the user onward. If the stored account flag is set it opens
 * MainActivity at once; otherwise it steps through launcher, number entry, Firebase phone
 * verification, OTP entry and a server checkUser call. That reply either copies a returning user's
 * profile into the FacebookLoginResult singleton and opens MainActivity, or sends a new user
 * through location permission to registration. The lateinit fields carry state between these
 * asynchronous steps, so each must be set by its earlier step before a later one reads it. Each
 * network step is wrapped in a showProgressDialog/hideProgressDialog pair.
 */
package app.chat.s2s.kotlin

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils

import app.chat.s2s.AllFunctions
import app.chat.s2s.MainActivity
import app.chat.s2s.Permission
import app.chat.s2s.R
import app.chat.s2s.SharedPreference
import app.chat.s2s.UserInfo
import app.chat.s2s.dataModel.FacebookLoginResult
import app.chat.s2s.firebase.FirebaseCallback
import app.chat.s2s.firebase.FirebaseSigninSingup
import app.chat.s2s.kotlin.fragments.EnterMobileNumberFragment
import app.chat.s2s.kotlin.fragments.EnterOtpFragment
import app.chat.s2s.kotlin.fragments.LauncherFragment
import app.chat.s2s.kotlin.fragments.LocationPermissionFragment
import app.chat.s2s.kotlin.fragments.RegistrationFragment
import app.chat.s2s.kotlin.utils.LocationInfo
import app.chat.s2s.kotlin.utils.ProgressDialog
import app.chat.s2s.singleton.BlockUserList
import app.chat.s2s.singleton.UserProfile
import app.chat.s2s.utils.LocationHandler

import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * The fragments and LocationHandler report back through these callback interfaces, and each
 * callback moves the flow to its next screen.
 */
class AppActivity : ParentActivity(), ParentFragment.Callbacks,
    EnterMobileNumberFragment.Callback, EnterOtpFragment.Callback,
    LauncherFragment.Callback, LocationPermissionFragment.Callback,
    LocationHandler.Callback, RegistrationFragment.Callback {

    /**
     * KEY_STATUS and KEY_MSG are keys read from the checkUser JSON reply, where a STATUS of "0"
     * means success; the request code 111 is matched again in onRequestPermissionsResult.
     */
    companion object {
        val KEY_MSG: String = "MSG"
        val KEY_STATUS: String = "STATUS"
        val STATUS_OK: String = "0"
        val LOCATION_PERMISSION_REQUEST_CODE: Int = 111
    }


    //region Variable
    val TAG: String = "AppActivity"
    /**
     * Set only in onCodeSent, so verifyOtp must not run before a code has been sent, or the
     * lateinit read throws.
     */
    lateinit var varificationIdMain: String
    /**
     * Created only on the path where no account exists yet, which is the only path that reaches
     * OTP verification.
     */
    lateinit var firebaseSigninSingup: FirebaseSigninSingup
    /**
     * Set by verifyNumber before verification starts, so the OTP fragment built in
     * launchEnterOtpFragment can receive it.
     */
    lateinit var phoneNumber: String
    /**
     * These three are assigned only by the location callbacks and only for non-null results.
     */
    lateinit var location: Location
    lateinit var locationInfo: LocationInfo
    lateinit var address: String
    //endregion

    override fun getLayoutId(): Int {
        return R.layout.activity_app
    }

    /**
     * The remote config fetch runs asynchronously and is not awaited, so routing below goes ahead
     * whether or not the config has arrived; a failed fetch is ignored.
     */
    override fun initialize() {
        /*
        * Initialize the singletons up front so they load their data*/
        val fb = FacebookLoginResult.getInstance()
        val userprofile = UserProfile.getInstance()
        val user = UserInfo.getInstance()
        val block_user_list = BlockUserList.getInstance()
        AllFunctions.fetchRemoteConfig(object : FirebaseCallback {
            override fun onSuccess(app_config: String) {
                AllFunctions.fetchConfigData(activity, app_config)
            }

            override fun onFailure(error: String) {
            }
        })

        proceedUsaully(intent.extras)
    }

    fun proceedUsaully(extras: Bundle?) {
        // The stored account flag alone picks the route. It is written as true in
        // parseCheckUserResponse once a returning user is loaded.
        if (SharedPreference.isAccountCreated()) {
            launchMainActivity(extras)
        } else {
            /*
            * User needs to login to proceed*/

            firebaseSigninSingup = FirebaseSigninSingup(activity);

            launchLauncherFragment()
        }
    }

    override fun launchMainActivity(extras: Bundle?) {
        val intent = Intent(this, MainActivity::class.java)
        // Only "which_activity" is forwarded. A bundle without that key sends "unknown", and null
        // extras send nothing.
        extras?.let {
            val which_activity: String = extras.getString("which_activity", "unknown")
            intent.putExtra("which_activity", which_activity)
        }
        startActivity(intent)
        // Finishing removes this activity, so Back from MainActivity does not return to the
        // sign-in screens.
        finish()
    }

    /*---------------------------------------PHONE NUMBER VERIFICATION PART-----------------------------------------------*/
    override fun launchEnterMobileNumberFragment() {
        setFragment(EnterMobileNumberFragment.newInstance(), EnterMobileNumberFragment.TAG)
    }

    fun launchEnterOtpFragment() {
        setFragment(EnterOtpFragment.newInstance(phoneNumber), EnterOtpFragment.TAG)
    }

    fun launchLauncherFragment() {
        setFragment(LauncherFragment.newInstance(), LauncherFragment.TAG)
    }
    //endregion

    //region Location part
    fun launchLocationPermissionFragment() {
        // With permission already held, the permission screen is skipped. The location fetch runs
        // asynchronously while registration opens immediately.
        if (Permission.checkLocationPermission(activity)) {
            LocationHandler.getLastKnownLocation(activity, this)
            launchRegistrationFragment()
        } else
            setFragment(
                LocationPermissionFragment.newInstance(),
                LocationPermissionFragment.TAG
            )
    }
    //endregion

    //region Registration Process
    fun launchRegistrationFragment() {
        setFragment(RegistrationFragment.newInstance(), RegistrationFragment.TAG)
    }
    //endregion

    //region Firebase
    override fun showProgressDialog() {
        AllFunctions.showLog(TAG, "Dialog show")
        // Each call replaces the dialog reference, so hideProgressDialog only closes the most
        // recent dialog.
        dialog = ProgressDialog.progressDialog(context)
        dialog.show()
    }

    override fun hideProgressDialog() {
        AllFunctions.showLog(TAG, "Dialog Hide")

        // This relies on showProgressDialog having been called first, because dialog holds
        // whatever was last set.
        dialog.dismiss()
        dialog.cancel()
    }

    override fun verifyNumber(number: String) {
        AllFunctions.showLog(TAG, number)
        showProgressDialog()
        // Stored before the request so the OTP screen can show the number after onCodeSent.
        phoneNumber = number
        verifyPhoneNumber(number)
    }

    fun verifyPhoneNumber(phoneNumber: String) {
        // Timeout in seconds handed to Firebase for this verification attempt.
        val waitingTime = 120L
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            waitingTime,
            TimeUnit.SECONDS,
            this,
            object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // Firebase can verify without a typed code, for example by instant verification.
                // The credential then goes straight to sign-in and the OTP screen is skipped.
                override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                    hideProgressDialog()
                    verifyNumberWithOtp(phoneAuthCredential)
                }

                override fun onVerificationFailed(e: FirebaseException) {
                    hideProgressDialog()
                    AllFunctions.showMessage("Sorry unable to verify")
                }

                override fun onCodeSent(
                    verificationId: String?,
                    token: PhoneAuthProvider.ForceResendingToken?
                ) {
                    hideProgressDialog()
                    varificationIdMain = verificationId.toString()
                    launchEnterOtpFragment()
                }
            })

    }

    private fun getPhoneAuthCredential(
        verificationId: String,
        code: String
    ): PhoneAuthCredential {
        return PhoneAuthProvider.getCredential(verificationId, code)
    }


    override fun verifyOtp(otp: String) {
        // Combines the id saved in onCodeSent with the typed code into a credential, then follows
        // the same path as automatic verification.
        verifyNumberWithOtp(getPhoneAuthCredential(varificationIdMain, otp))
    }

    fun verifyNumberWithOtp(phoneAuthCredential: PhoneAuthCredential) {

        // Every branch below hides this dialog again: server success, server failure, a null user,
        // or a failed Firebase sign-in.
        showProgressDialog()
        firebaseSigninSingup.isNumberAuthorized(
            activity,
            phoneAuthCredential,
            object : FirebaseSigninSingup.PhoneAuthorizedCallback {
                override fun onSuccess(user: FirebaseUser?) {
                    // The uid is stored in the singletons and preferences before checkUser runs.
                    // When user is null, saveUser only shows a message and no server check happens.
                    saveUser(user)
                    if (user != null) {
                        // The server lookup is keyed by the Firebase uid. Its reply decides
                        // between the new-user and returning-user paths.
                        NetworkHandler.CALL.checkUser(user.uid, object : NetworkHandler.NetworkCallback {
                            override fun onSuccess(response: String?) {
                                hideProgressDialog()
                                var fb = FacebookLoginResult.getInstance()
                                // The phone number goes into the email field first; for returning
                                // users the parse below overwrites it with mobile_no.
                                fb.email = user.phoneNumber
                                try {
                                    // Any exception from parsing, such as malformed JSON or a
                                    // missing key, becomes a retry message, and the user stays on
                                    // the current screen.
                                    parseCheckUserResponse(response)
                                } catch (e: Exception) {
                                    AllFunctions.showMessage("Something went wrong, please retry")
                                }
                            }

                            override fun onFailure(error: String?) {
                                hideProgressDialog()
                                AllFunctions.showMessage(error)
                            }
                        })
                    } else hideProgressDialog()

                }

                override fun onFailure() {
                    hideProgressDialog()
                    AllFunctions.showMessage("Sorry unable to verify")
                }
            })

    }

    /**
     * Copies the uid into the FacebookLoginResult and UserProfile singletons and into preferences,
     * so later screens can read it.
     */
    fun saveUser(user: FirebaseUser?) {
        if (user != null) {
            var fb = FacebookLoginResult.getInstance()
            fb.uid = user.uid
            SharedPreference.UID(activity, user.uid)
            var profile = UserProfile.getInstance()
            profile.uid = user.uid
        } else {
            AllFunctions.showMessage("Something went wrong, please retry")
        }
    }

    //endregion

    fun parseCheckUserResponse(response: String?) {
        var fb = FacebookLoginResult.getInstance()
        // The JSONObject constructor throws on unparsable text; the caller catches that.
        val parent = JSONObject(response)

        // For example, {"STATUS":"0","USER_STATUS":"NEW"} leads to the location step. A STATUS of
        // "0" with any other USER_STATUS plus USER_INFO loads the profile. Any other STATUS is
        // only logged.
        if (TextUtils.equals(parent.getString(KEY_STATUS), STATUS_OK)) {
            val USER_STATUS_NEW: String = "NEW"
            if (TextUtils.equals(USER_STATUS_NEW, parent.getString("USER_STATUS")))
                launchLocationPermissionFragment()
            else {
                val user_info = parent.getJSONObject("USER_INFO")
                fb.country = user_info.getString("country")
                fb.gender = user_info.getString("gender")
                fb.date_of_birth = user_info.getString("dob")
                fb.email = user_info.getString("mobile_no")
                fb.name = user_info.getString("name")
                fb.id = user_info.getString("user_id")
                fb.uid = user_info.getString("auth_id")
                // Only "1" gives true, compared case-insensitively; every other value gives false.
                fb.hasVerifiedProfilePic = user_info.getString("is_verified").equals("1", true)
                FacebookLoginResult.setInstance(fb)
                // Setting the flag makes the next launch skip straight to MainActivity in
                // proceedUsaully.
                SharedPreference.isAccountCreated(true)
                launchMainActivity(null)
                // This runs after launchMainActivity has already called finish, and uses this
                // activity's context.
                AllFunctions.getMyPpInfo(context, activity)
            }

        } else {
            AllFunctions.showLog(
                TAG,
                "STATUS: " + parent.getString(KEY_STATUS) + "  " + "MSG: " + parent.getString(KEY_MSG)
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are ignored.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Re-checks the actual permission state rather than reading grantResults.
            if (Permission.checkLocationPermission(activity))
            {
                LocationHandler.getLastKnownLocation(activity, this)
                launchRegistrationFragment()
            }
            else
                AllFunctions.showMessage("Please allow location permission")
        }
    }

    override fun askLocationPermission() {
        // The request code used here is the one matched in onRequestPermissionsResult.
        AllFunctions.requestPermission(activity, LOCATION_PERMISSION_REQUEST_CODE)
    }

    /**
     * This override and the later setData and onFragmentChange overrides do nothing here.
     */
    override fun setListener() {
    }

    /**
     * Only the address-only overload below stores anything; this one leaves its values unused.
     */
    override fun onAddressFetch(lat: String?, lng: String?, address: String?) {
    }

    override fun onAddressFetch(address: String?) {
        // A null address leaves any earlier field and singleton values unchanged.
        if (address != null) {
            this.address = address
            val fb = FacebookLoginResult.getInstance()
            fb.address = address
        }
    }

    override fun onLocationFetched(location: Location?) {
        if (location != null) {
            this.location = location
            // The fix is stored as gson JSON in the singleton for registration to send. getDetails
            // then looks up the address, which arrives through onAddressFetch.
            locationInfo = LocationInfo(location)
            val fb = FacebookLoginResult.getInstance()
            fb.location = gson.toJson(locationInfo)
            LocationHandler.getDetails(activity, location, this)
        } else {
            AllFunctions.showMessage("Unable to fetch location")
        }
        // With a null location and no earlier fix, locationInfo is still unset, and reading it
        // would throw, so the log is skipped.
        if (::locationInfo.isInitialized) {
            AllFunctions.showLog(TAG, gson.toJson(locationInfo))
        }
    }

    override fun setData() {

    }

    override fun onFragmentChange(fragment: Fragment?) {
    }

}
