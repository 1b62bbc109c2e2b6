package app.chat.s2s;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.utils.DateOfBirthPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Opened by AllFunctions.checkUser for a new user: takes name, gender and date of birth, then
 * creates the user on the server, which opens MainActivity.
 */
public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener,
        DateOfBirthPickerDialog.Callbacks {

    final String TAG = "CreateAccountActivity";

    Activity activity;
    Context context;

    EditText user_name;
    TextView user_date_of_birth;
    Button button_submit_create_account;
    RadioButton radio_button_male, radio_button_female;

    String gender = "";
    String date_of_birth = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        AllFunctions.changeStatusBarColor(activity, getString(R.string.brand_color_string));

        // Only the create account part of the verification layout is shown
        setContentView(R.layout.layout_mobile_verification);

        initializeView();

        initializeListener();
    }

    private void initializeView() {
        findViewById(R.id.layout_input_mobile_number_for_verification_2).setVisibility(View.GONE);
        findViewById(R.id.layout_enter_verfication_code_2).setVisibility(View.GONE);
        View layout_create_account = findViewById(R.id.layout_create_account);
        layout_create_account.setVisibility(View.VISIBLE);

        user_name = layout_create_account.findViewById(R.id.user_name);
        user_date_of_birth = layout_create_account.findViewById(R.id.user_date_of_birth);
        button_submit_create_account = layout_create_account.findViewById(R.id.button_submit_create_account);
        radio_button_male = layout_create_account.findViewById(R.id.radio_button_male);
        radio_button_female = layout_create_account.findViewById(R.id.radio_button_female);
    }

    private void initializeListener() {
        button_submit_create_account.setOnClickListener(this);
        user_date_of_birth.setOnClickListener(this);
        radio_button_male.setOnClickListener(this);
        radio_button_female.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit_create_account:
                if (AllFunctions.checkConnection(context)) {
                    if (verifyForm()) {
                        FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
                        facebookLoginResult.setName(user_name.getText().toString().trim());
                        facebookLoginResult.setGender(gender);
                        facebookLoginResult.setDate_of_birth(date_of_birth);
                        FacebookLoginResult.setInstance(facebookLoginResult);
                        AllFunctions.createUser(context, activity);
                    }
                } else {
                    AllFunctions.showMessage(context, getString(R.string.text_no_internet_connection));
                }
                break;

            case R.id.radio_button_male:
                gender = "Male";
                break;

            case R.id.radio_button_female:
                gender = "Female";
                break;

            case R.id.user_date_of_birth:
                DateOfBirthPickerDialog dateOfBirthPickerDialog = new DateOfBirthPickerDialog();
                dateOfBirthPickerDialog.setCallbacks(this);
                dateOfBirthPickerDialog.show(getSupportFragmentManager(), "datePicker");
                break;

            default:
                break;
        }
    }

    @Override
    public void onDateSelected(int date, int month, int year) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, date);
        date_of_birth = new SimpleDateFormat(AllFunctions.DATE_FORMAT_dd_space_MMM_space_yyyy).format(c.getTime());
        user_date_of_birth.setText(date_of_birth);
    }

    private boolean verifyForm() {
        if (user_name.getText().toString().trim().length() < 4) {
            AllFunctions.showMessage(context, getString(R.string.text_enter_a_valid_name));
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
}
