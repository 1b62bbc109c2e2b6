/*
 * Signs a user in by phone number with Firebase, using three panels of one layout: number entry,
 * code entry and account creation, with the show_layout_* methods keeping exactly one visible.
 * Submitting a number starts PhoneAuthProvider verification. onCodeSent stores the verification id
 * and switches to the code panel, where a six-character code becomes a credential that is passed
 * to FirebaseSigninSingup. The account panel collects name, gender and date of birth and passes
 * the stored credential again with those values. One ProgressDialog covers each wait, and the
 * static date_of_birth is written by the nested date picker.
 */
package app.chat.s2s.mobileVerification;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.firebase.FirebaseSigninSingup;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MobileVerification extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the static DatePickerFragment can write it. Its value outlives this activity, and
     * while it is empty verifyForm rejects the form.
     */
    public static String date_of_birth = "";


    Activity activity;
    Context context;

    final String TAG = "MobileVerification";


    //user entered phone number
    EditText edit_text_phone_number;

    //user entered code
    String code;

    //verfication Id getting from firebase
    String verificationIdPhone;

    //phoneAuthCredentialGlobal
    PhoneAuthCredential phoneAuthCredentialGlobal;

    //layout_input_mobile_number_for_verification
    View layout_input_mobile_number_for_verification;
    View layout_enter_verfication_code;
    View layout_create_account;

    //button layout_input_mobile_number_for_verification
    Button button_submit;
    Button button_submit_code;
    Button button_submit_create_account;

    //layout enter code
    TextView headline_layout_enter_verfication_code;

    //layout create account
    EditText user_name;
    TextView user_date_of_birth;
    TextView headline_create_account;

    EditText otp;
    RadioButton radio_button_male, radio_button_female;
    /**
     * Empty until a radio button is clicked; onClick then sets it to Male or Female.
     */
    protected String gender = "";

    String phoneNumber;
    FirebaseSigninSingup firebaseSigninSingup;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        AllFunctions.changeStatusBarColor(activity,getString(R.string.brand_color_string));

        //initialize the layout
        setContentView(R.layout.layout_mobile_verification);

        initializeView();

        initializeOnClickListener();

        // Every launch starts on the number panel with the other two hidden.
        show_layout_input_mobile_number_for_verification();
    }


    private void initializeView() {
        layout_input_mobile_number_for_verification = findViewById(R.id.layout_input_mobile_number_for_verification_2);
        layout_enter_verfication_code = findViewById(R.id.layout_enter_verfication_code_2);
        layout_create_account = findViewById(R.id.layout_create_account);

        //phone number layout
        edit_text_phone_number = layout_input_mobile_number_for_verification.findViewById(R.id.edit_text_phone_number);

        button_submit = layout_input_mobile_number_for_verification.findViewById(R.id.button_submit);

        //code layout
        headline_layout_enter_verfication_code = layout_enter_verfication_code.findViewById(R.id.headline);

        otp = layout_enter_verfication_code.findViewById(R.id.otp);

        button_submit_code = layout_enter_verfication_code.findViewById(R.id.button_submit_code);

        //create account layout
        user_name = layout_create_account.findViewById(R.id.user_name);
        headline_create_account = layout_create_account.findViewById(R.id.headline_create_account);
        headline_create_account.setTextColor(Color.WHITE);
        button_submit_create_account = layout_create_account.findViewById(R.id.button_submit_create_account);
        user_date_of_birth = layout_create_account.findViewById(R.id.user_date_of_birth);
        radio_button_male = layout_create_account.findViewById(R.id.radio_button_male);
        radio_button_female = layout_create_account.findViewById(R.id.radio_button_female);

        //firebaseSigninSingup
        firebaseSigninSingup = new FirebaseSigninSingup(activity);

        //progress dialog
        progressDialog = new ProgressDialog(context);
        // This dialog is reused for later steps; onClick and the verification callbacks change its
        // title before showing it again.
        progressDialog.setTitle(getString(R.string.text_please_wait_while_we_verify_your_number));
        progressDialog.setMessage(getString(R.string.text_please_wait_it_may_take_time));
    }

    private void initializeOnClickListener() {
        button_submit.setOnClickListener(this);
        button_submit_code.setOnClickListener(this);
        button_submit_create_account.setOnClickListener(this);
        user_date_of_birth.setOnClickListener(this);
        radio_button_male.setOnClickListener(this);
        radio_button_female.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        edit_text_phone_number.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit:
                if(AllFunctions.checkConnection(context)) {
                    // Only the length is checked here; Firebase checks the format itself and
                    // reports a bad number through onVerificationFailed.
                    if (verifyNumber()) {
                        phoneNumber = edit_text_phone_number.getText().toString();
                        verifyPhoneNumber(phoneNumber);
                        // Stays up until one of the verification callbacks dismisses it.
                        progressDialog.show();

                    } else {
                        AllFunctions.showMessage(context,getString(R.string.text_invalid_number));
                    }
                } else {
                    AllFunctions.showMessage(context,getString(R.string.text_no_internet_connection));
                }
                break;

            case R.id.button_submit_code:
                if(AllFunctions.checkConnection(context)) {
                    if (verifyCode()) {
                        code = otp.getText().toString().trim();
                        // Needs verificationIdPhone from onCodeSent; this button sits on the code
                        // panel, which only onCodeSent makes visible.
                        phoneAuthCredentialGlobal = getPhoneAuthCredential(verificationIdPhone, code);
                        // Empty name, gender and birth date are sent at this step; the account
                        // panel sends the real values later.
                        firebaseSigninSingup.signInWithPhoneAuthCredential(phoneAuthCredentialGlobal, "", "", "", progressDialog);
                        progressDialog.setTitle(getString(R.string.text_please_wait));
                        progressDialog.setMessage(getString(R.string.text_please_wait_it_may_take_time));
                        progressDialog.show();
                    } else {
                        AllFunctions.showMessage(context,getString(R.string.text_invalid_code));
                    }
                } else {
                    AllFunctions.showMessage(context,getString(R.string.text_no_internet_connection));
                }
                break;

            case R.id.button_submit_create_account:
                if(AllFunctions.checkConnection(context)) {
                    if (verifyForm()) {
                        // Reuses phoneAuthCredentialGlobal from the code step or from automatic
                        // verification, this time with the form values.
                        firebaseSigninSingup.signInWithPhoneAuthCredential(phoneAuthCredentialGlobal, user_name.getText().toString().trim(), gender, date_of_birth, progressDialog);
                        progressDialog.setTitle(getString(R.string.text_please_wait));
                        progressDialog.setMessage(getString(R.string.text_please_wait_it_may_take_time));
                        progressDialog.show();

                    }
                } else {
                    AllFunctions.showMessage(context,getString(R.string.text_no_internet_connection));
                }
                break;

            case R.id.radio_button_male:
                gender = "Male";
                break;

            case R.id.radio_button_female:
                gender = "Female";
                break;

            case R.id.user_date_of_birth:
                showDatePickerDialog();
                break;

            default:
                break;
        }
    }

    private boolean verifyNumber() {
        // Only the length matters: "1234" (four characters) passes and "123" fails.
        return edit_text_phone_number.getText().toString().trim().length() > 3;
    }

    private boolean verifyCode() {
        // Exactly six trimmed characters; "12345" or "1234567" is rejected without calling
        // Firebase.
        return otp.getText().toString().trim().length() == 6;
    }

    /**
     * The checks run in order and stop at the first failure, each with its own message: a trimmed
     * name under four characters (for example "Ann"), then no gender selected, then no birth date.
     */
    protected boolean verifyForm() {
        if (user_name.getText().toString().trim().length() < 4) {
            AllFunctions.showMessage(context,getString(R.string.text_enter_a_valid_name));
            return false;
        }

        if (gender.equals("")) {
            AllFunctions.showMessage(context, getString(R.string.text_select_gender));
            return false;
        }

        if (date_of_birth.equals("")) {
            AllFunctions.showMessage(context, getString(R.string.text_select_age));
            return false;
        }

        return true;
    }

    public void verifyPhoneNumber(String phonenumber) {
        // Firebase may wait up to 120 seconds to read the SMS by itself, and passing this activity
        // ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phonenumber, 120, TimeUnit.SECONDS, this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                // Runs when Firebase verifies the number without the user typing the code. The
                // code is put into the otp field and sign-in starts at once, bypassing the code
                // button.
                otp.setText(phoneAuthCredential.getSmsCode());
                AllFunctions.showMessage(context, "Number verified successfully");
                // The dialog is dismissed and then shown again with a new title, which marks the
                // move from verification to sign-in.
                progressDialog.dismiss();
                phoneAuthCredentialGlobal = phoneAuthCredential;
                firebaseSigninSingup.signInWithPhoneAuthCredential(phoneAuthCredentialGlobal, "", "", "", progressDialog);
                progressDialog.setTitle(getString(R.string.text_please_wait));
                progressDialog.setMessage(getString(R.string.text_please_wait_it_may_take_time));
                progressDialog.show();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                AllFunctions.showMessage(context, "Sorry unable to verify");
                // Only the dialog closes; the number panel stays visible so the user can submit
                // again.
                progressDialog.dismiss();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                //storing the verification id that is sent to the user

                verificationIdPhone = verificationId;

                show_layout_enter_verfication_code();

                // The code panel's headline shows the number the code was sent to.
                headline_layout_enter_verfication_code.setText(phoneNumber);


                //dismiss progress_bar
                progressDialog.dismiss();

                //move to code verification

                otp.requestFocus();
            }
        });

    }


    private void show_layout_input_mobile_number_for_verification() {
        layout_input_mobile_number_for_verification.setVisibility(View.VISIBLE);
        layout_enter_verfication_code.setVisibility(View.GONE);
        layout_create_account.setVisibility(View.GONE);
    }

    private void show_layout_enter_verfication_code() {
        layout_input_mobile_number_for_verification.setVisibility(View.GONE);
        layout_enter_verfication_code.setVisibility(View.VISIBLE);
        layout_create_account.setVisibility(View.GONE);

    }

    protected void show_layout_create_account() {
        layout_input_mobile_number_for_verification.setVisibility(View.GONE);
        layout_enter_verfication_code.setVisibility(View.GONE);
        layout_create_account.setVisibility(View.VISIBLE);
    }

    private PhoneAuthCredential getPhoneAuthCredential(String verificationId, String code) {
        return PhoneAuthProvider.getCredential(verificationId, code);
    }

    public void showDatePickerDialog() {
        DialogFragment fragment = new DatePickerFragment();
        fragment.show(getSupportFragmentManager(), "timePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Calendar months start at zero, so the picker opens on 1 February 2015.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, 2015, 1, 1);

            // latest selectable date is today minus the minimum age
            Calendar maxAge = Calendar.getInstance();
            // Subtracts the minimum-age resource, in years, from now: with a value of N, no date
            // later than exactly N years ago can be picked.
            maxAge.add(Calendar.YEAR, -getResources().getInteger(R.integer.minimum_age_to_use_this_app));
            datePickerDialog.getDatePicker().setMaxDate(maxAge.getTimeInMillis());



            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, dayOfMonth);
            Date date = c.getTime();
            // The result is formatted with AllFunctions.DATE_FORMAT_dd_space_MMM_space_yyyy and
            // stored in the static field that verifyForm and the account submit read. It is then
            // shown by casting the host activity to MobileVerification, so this dialog requires
            // that host.
            date_of_birth = new SimpleDateFormat(AllFunctions.DATE_FORMAT_dd_space_MMM_space_yyyy).format(date);
            ((MobileVerification) getActivity()).user_date_of_birth.setText(date_of_birth);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
