/*
 * Signs users in to Firebase Auth with a phone credential, using the activity passed to the
 * constructor to scope completion listeners and to start screens. signInWithPhoneAuthCredential
 * builds a profile from the signed-in user and the given name, gender and birth date. It stores
 * the uid in preferences and singletons, writes the new user to the database and hands control to
 * AllFunctions.checkUser. On failure it shows a message and reopens MobileVerification.
 * isNumberAuthorized performs the same sign-in but leaves every follow-up to the caller's
 * callback.
 */
package app.chat.s2s.firebase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.ApplicationClass;
import app.chat.s2s.FirebaseDatabaseHandler;
import app.chat.s2s.R;
import app.chat.s2s.SharedPreference;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.mobileVerification.MobileVerification;
import app.chat.s2s.singleton.UserProfile;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;

public class FirebaseSigninSingup {

    private final String TAG = "FirebaseSigninSingup";
    Activity activity;

    private FirebaseAuth mAuth;
    String email;
    String password;
    FacebookLoginResult facebookLoginResult;

    /**
     * Returns the static context held by ApplicationClass, used for preferences, helpers and
     * messages. The stored activity handles listeners, strings and navigation.
     */
    private static Context getContext() {
        return ApplicationClass.mainContext;
    }

    public FirebaseSigninSingup(Activity activity) {
        this.activity = activity;
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * The progress dialog is dismissed after either outcome, so a caller shows it before calling
     * and leaves closing it to this method.
     */
    public void signInWithPhoneAuthCredential(PhoneAuthCredential credential, final String userName, final String gender, final String date_of_birth, final ProgressDialog mProgressDialog) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AllFunctions.showLog(TAG, "Sing in with mobile successfully");

                            FirebaseUser user = task.getResult().getUser();
                            // "PHONE-USER" and an empty string fill two of the profile's fields
                            // for phone sign-ups, and the country code is read through the
                            // application context.
                            FacebookLoginResult flrBase = new FacebookLoginResult(user.getUid(), gender, user.getPhoneNumber(), userName, "", "PHONE-USER", AllFunctions.getCountryCode(getContext()));
                            flrBase.setDate_of_birth(date_of_birth);
                            flrBase.setUid(user.getUid());

                            //Get all the data from user and set in the Static variable
                            SharedPreference.UID(getContext(), user.getUid());
                            // Together with the preference write just above, the uid reaches
                            // UserProfile and the static FacebookLoginResult instance before
                            // addNewUser and checkUser run, so code reached afterwards sees the
                            // same id.
                            UserProfile.getInstance().setUID(user.getUid());
                            FacebookLoginResult.setInstance(flrBase);

                            FirebaseDatabaseHandler.addNewUser(getContext(), flrBase, user.getUid());

                            //If the task is successful than it is not need to check any thing just add account created to false
                            //and if the user is not null than just call checkuser function and go to main activity
                            SharedPreference.isAccountCreated(false);
                            AllFunctions.checkUser(activity, activity);
                        } else {

                            // Sign in failed, display a message and update the UI
                            if (AllFunctions.isDebugBuild())
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // A wrong verification code gets its own message; every other failure
                            // is shown with the error code "3035".
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                AllFunctions.showMessage(getContext(), activity.getString(R.string.text_wrong_code), 1);
                            } else
                                AllFunctions.showError(getContext(), activity.getString(R.string.text_authentication_failed),"3035");

                            // Any failure sends the user back to MobileVerification and finishes
                            // this activity.
                            Intent intent;
                            intent = new Intent(activity, MobileVerification.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                        mProgressDialog.dismiss();
                    }
                });
    }

    public interface PhoneAuthorizedCallback {
        void onSuccess(FirebaseUser user);
        void onFailure();
    }

    /**
     * This check signs the user in as a side effect. On success the FirebaseUser is passed on
     * without being stored here; on failure the callback gets no detail about the cause.
     */
    public void isNumberAuthorized(Activity activity, PhoneAuthCredential phoneAuthCredential, final PhoneAuthorizedCallback callback) {

        mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = task.getResult().getUser();
                    //If the user number is authenticated than just call the callback onSuccess function
                    callback.onSuccess(user);
                } else {
                    //If not the call onFailure function
                    callback.onFailure();
                }
            }
        });
    }

}
