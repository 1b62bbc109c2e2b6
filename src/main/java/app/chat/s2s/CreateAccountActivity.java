package app.chat.s2s;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.mobileVerification.MobileVerification;

/**
 * Opened by AllFunctions.checkUser for a new user: MobileVerification's create account form (name,
 * gender and date of birth, with its checks and messages), which fills FacebookLoginResult and
 * creates the user on the server; createUser then opens MainActivity.
 */
public class CreateAccountActivity extends MobileVerification {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show_layout_create_account();
    }

    @Override
    public void onClick(View view) {
        // The user is signed in already, so the form creates the account instead of signing in;
        // everything else, the offline message included, is MobileVerification's.
        if (view.getId() == R.id.button_submit_create_account && AllFunctions.checkConnection(this)) {
            if (verifyForm()) {
                FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
                facebookLoginResult.setName(((EditText) findViewById(R.id.user_name)).getText().toString().trim());
                facebookLoginResult.setGender(gender);
                facebookLoginResult.setDate_of_birth(date_of_birth);
                FacebookLoginResult.setInstance(facebookLoginResult);
                AllFunctions.createUser(this, this);
            }
        } else {
            super.onClick(view);
        }
    }
}
