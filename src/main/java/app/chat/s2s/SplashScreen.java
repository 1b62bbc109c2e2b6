/*
 * Entry screen that prepares shared state and then routes the user onward. onCreate() calls
 * AllFunctions helpers for the status bar and key hash, calls the singletons' getInstance methods,
 * and starts an asynchronous remote-config fetch whose success result goes to
 * AllFunctions.fetchConfigData(). It then calls proceedUsaully() right away without waiting for
 * that fetch. proceedUsaully() sends a signed-in Firebase user with a created account to
 * MainActivity and everyone else to MobileVerification, then closes this screen.
 */
package app.chat.s2s;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.firebase.FirebaseCallback;
import app.chat.s2s.mobileVerification.MobileVerification;
import app.chat.s2s.singleton.BlockUserList;
import app.chat.s2s.singleton.UserProfile;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SplashScreen extends AppCompatActivity {

    final String TAG = "SplashScreen";

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AllFunctions.changeStatusBarColor(this, getString(R.string.brand_color_string));
        setContentView(R.layout.activity_splash_screen);

        AllFunctions.printKeyHash(SplashScreen.this);
        context = getApplicationContext();


        FacebookLoginResult.getInstance();
        UserProfile.getInstance();
        // UserInfo.getInstance() loads the saved user info from preferences at this point.
        UserInfo.getInstance();
        BlockUserList.getInstance();


        Bundle bundle = getIntent().getExtras();
        AllFunctions.fetchRemoteConfig(new FirebaseCallback(){
            @Override
            public void onSuccess(String json) {
                AllFunctions.fetchConfigData(SplashScreen.this, json);
            }

            @Override
            public void onFailure(String message) {

            }
        });

        proceedUsaully(bundle);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void proceedUsaully(Bundle bundle) {

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        Intent intent;

        if (currentUser != null) {
            if (SharedPreference.isAccountCreated()) {
                intent = new Intent(this, MainActivity.class);
                // Extras from the launching intent, if any, are forwarded so MainActivity receives
                // which_activity; "unknown" is sent when the extras lack that key.
                if (bundle != null) {
                    intent.putExtra("which_activity", bundle.getString("which_activity", "unknown"));
                }
            } else {
                // A Firebase session exists but no account is marked as created, so the user goes
                // through verification.
                intent = new Intent(this, MobileVerification.class);
            }
        } else {
            intent = new Intent(this, MobileVerification.class);
        }

        startActivity(intent);
        // finish() removes the splash from the back stack, so pressing Back on the next screen
        // does not return here.
        finish();

    }


}
