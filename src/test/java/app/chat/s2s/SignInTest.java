/*
 * Walks phone sign-in and account creation through two screen flows. One is the AppActivity
 * launcher with its RegistrationFragment; the other is SplashScreen to MobileVerification to
 * CreateAccountActivity. Each test checks what reaches the server and what the app keeps. Every
 * test starts from freshStart, and the helpers type into fields, click and idle the main looper so
 * asynchronous steps finish before the next check. The SMS code is read back from TestSupport.
 * clearAppData resets the process and the app's preferences, so returning users must be restored
 * from the server.
 */
package app.chat.s2s;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.kotlin.AppActivity;
import app.chat.s2s.kotlin.fragments.RegistrationFragment;
import app.chat.s2s.mobileVerification.MobileVerification;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static app.chat.s2s.TestSupport.started;
import static app.chat.s2s.TestSupport.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone sign-in and registration through the real screens of both paths, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Application of the current Robolectric run, used for permissions, system services and
     * preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newUserRegistersThroughTheLauncher() throws Exception {
        // Location permission, a known GPS fix and a SIM country are set before the launcher
        // starts, so registration can send them. The server must then hold DE and a lat_lng
        // containing 52.52.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        String number = freshNumber();

        AppActivity activity = launcher();
        // A number with no account leads to the registration form; waiting for et_name covers the
        // asynchronous account check.
        enterNumberAndCode(activity, true, number, true);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.et_name) != null);
        ((EditText) activity.findViewById(R.id.et_name)).setText("Anna Neu");
        activity.findViewById(R.id.button_choose_dob).performClick();
        RegistrationFragment registration = (RegistrationFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // The picker's months are 0-based, so month 2 is March, giving 05 Mar 1990.
        pickDate(registration.getChildFragmentManager(), 1990, 2, 5);
        assertEquals("05 Mar 1990", ((EditText) activity.findViewById(R.id.et_dob)).getText().toString());
        activity.findViewById(R.id.radio_male).performClick();
        activity.findViewById(R.id.button_continue).performClick();
        started(activity, MainActivity.class);

        // The server record is looked up by the Firebase uid the code sign-in produced.
        JSONObject info = userInfo(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Anna Neu", info.getString("name"));
        assertEquals("Male", info.getString("gender"));
        assertEquals("05 Mar 1990", info.getString("dob"));
        assertEquals(number, info.getString("mobile_no"));
        assertEquals("DE", info.getString("country"));
        assertTrue(info.getString("lat_lng"), info.getString("lat_lng").contains("52.52"));
        assertTrue(SharedPreference.isAccountCreated());
    }

    @Test
    public void returningUserIsRestoredThroughTheLauncher() throws Exception {
        String number = freshNumber();
        AppActivity first = launcher();
        enterNumberAndCode(first, true, number, true);
        // NEW without the location permission: the permission screen asks for it
        TestSupport.idleUntil(() -> first.findViewById(R.id.button_ask_location) != null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String userId = TestSupport.createUser(uid, "Greta Alt", "Female");
        TestSupport.get("update_ppm.jsp?ppm=" + TestSupport.enc("[\"file:/pp/m.jpg\"]") + "&ppmt="
                + TestSupport.enc("[\"file:/pp/mt.jpg\"]") + "&auth_id=" + uid);
        // Both the process and the preferences are cleared, so everything checked below must come
        // back from the server.
        clearAppData();

        AppActivity activity = launcher();
        enterNumberAndCode(activity, true, number, true);
        started(activity, MainActivity.class);
        FacebookLoginResult fb = FacebookLoginResult.getInstance();
        assertEquals("Greta Alt", fb.getName());
        assertEquals("Female", fb.getGender());
        assertEquals(userId, fb.getId());
        assertEquals("+4915112345678", fb.getEmail());
        assertTrue(SharedPreference.isAccountCreated());
        // The picture info arrives after MainActivity starts, so it is polled.
        TestSupport.idleUntil(() -> "file:/pp/m.jpg".equals(UserInfo.getInstance().getPpmImage()));
    }

    @Test
    public void olderPathCreatesAndRestoresTheAccount() throws Exception {
        String number = freshNumber();
        // The splash screen must start MobileVerification, and that intent is reused to build it.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        MobileVerification verification = Robolectric.buildActivity(MobileVerification.class,
                started(splash, MobileVerification.class)).setup().get();
        enterNumberAndCode(verification, false, number, true);
        Intent create = started(verification, CreateAccountActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The account form is used only after the database holds the uid of the fresh sign-in.
        TestSupport.idleUntil(() -> TestSupport.database().contains(uid));

        CreateAccountActivity account = Robolectric.buildActivity(CreateAccountActivity.class, create).setup().get();
        ((EditText) account.findViewById(R.id.user_name)).setText("Olga Frueh");
        account.findViewById(R.id.radio_button_female).performClick();
        account.findViewById(R.id.user_date_of_birth).performClick();
        // Month 11 is December in the 0-based picker, hence 24 Dec 1985.
        pickDate(account.getSupportFragmentManager(), 1985, 11, 24);
        account.findViewById(R.id.button_submit_create_account).performClick();
        started(account, MainActivity.class);
        JSONObject info = userInfo(uid);
        assertEquals("Olga Frueh", info.getString("name"));
        assertEquals("Female", info.getString("gender"));
        assertEquals("24 Dec 1985", info.getString("dob"));
        assertEquals(number, info.getString("mobile_no"));

        // the same number again after the data is cleared: OLD goes straight to MainActivity
        clearAppData();
        MobileVerification again = Robolectric.buildActivity(MobileVerification.class).setup().get();
        enterNumberAndCode(again, false, number, true);
        started(again, MainActivity.class);
        // The restored id must equal the server's user_id for the account created above.
        assertEquals(info.getString("user_id"), FacebookLoginResult.getInstance().getId());
        assertEquals("Olga Frueh", FacebookLoginResult.getInstance().getName());
        assertTrue(SharedPreference.isAccountCreated());
    }

    @Test
    public void refusals() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // launcher path: short number, no connection, wrong code, then an incomplete registration form
        AppActivity activity = launcher();
        // A bare country code is rejected locally, before anything is sent.
        submit(activity, R.id.edit_text_phone_number, "+49", R.id.button_next);
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        // Offline, a valid number only gets a toast, and the code field never appears.
        TestSupport.connected(false);
        submit(activity, R.id.edit_text_phone_number, freshNumber(), R.id.button_next);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.et_otp));
        TestSupport.connected(true);
        // A code one digit off ends in the verify-failure toast.
        enterNumberAndCode(activity, true, freshNumber(), false);
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Sorry unable to verify"));
        // The account check answered by something else than JSON: a message, and the code can be sent again
        HttpServer page = TestSupport.serve("<html>".getBytes());
        Constants.SERVERIPADDRESS = "127.0.0.1:" + page.getAddress().getPort();
        submit(activity, R.id.et_otp, TestSupport.smsCode(), R.id.button_submit_code);
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Something went wrong, please retry"));
        page.stop(0);
        Constants.SERVERIPADDRESS = "127.0.0.1:8080";
        // The right code is submitted again without re-entering the number, so the code screen
        // stays usable after the failure.
        submit(activity, R.id.et_otp, TestSupport.smsCode(), R.id.button_submit_code);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.et_name) != null);
        // A two-letter name gets a field error. With no date or gender chosen, toasts for both
        // show and no activity starts.
        submit(activity, R.id.et_name, "Al", R.id.button_continue);
        assertEquals("Invalid Name", ((TextInputLayout) activity.findViewById(R.id.input_layout_name)).getError());
        assertTrue(ShadowToast.showedToast("Select your date of birth."));
        assertTrue(ShadowToast.showedToast("Select your gender."));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // older path: short number, wrong code (back to MobileVerification), then the create-account form
        MobileVerification verification = Robolectric.buildActivity(MobileVerification.class).setup().get();
        // The older screen uses its own submit button and rejects a three-digit number.
        submit(verification, R.id.edit_text_phone_number, "123", R.id.button_submit);
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        // A wrong code there restarts MobileVerification with a toast and finishes the current
        // instance.
        enterNumberAndCode(verification, false, freshNumber(), false);
        started(verification, MobileVerification.class);
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(verification.isFinishing());

        // The form checks name, then gender, then date: a three-letter name fails, five letters
        // pass to the gender check, and choosing a gender moves on to the date check.
        CreateAccountActivity account = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        submit(account, R.id.user_name, "Bob", R.id.button_submit_create_account);
        assertEquals("Please enter a valid name", ShadowToast.getTextOfLatestToast());
        submit(account, R.id.user_name, "Bobby", R.id.button_submit_create_account);
        assertEquals("Please select your gender", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.radio_button_male).performClick();
        submit(account, R.id.user_name, "Bobby", R.id.button_submit_create_account);
        assertEquals("Please select your date of birth", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    private static String freshNumber() {
        // A random ten-digit subscriber part from 1000000000 up to below 10000000000, so a number
        // is unlikely to have an account; a random value of 0.5 gives +495500000000.
        return "+49" + (1000000000L + (long) (Math.random() * 9e9));
    }

    /** The launcher as a fresh install starts it, past "Agree and continue". */
    private static AppActivity launcher() throws InterruptedException {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The accept button appears asynchronously, and so does the number field after it.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.button_accept_continue) != null);
        activity.findViewById(R.id.button_accept_continue).performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.edit_text_phone_number) != null);
        return activity;
    }

    /** Number, then, once the code screen shows, the code the stand-in sent (or one digit off it). */
    private static void enterNumberAndCode(Activity activity, boolean launcher, String number, boolean rightCode)
            throws InterruptedException {
        submit(activity, R.id.edit_text_phone_number, number, launcher ? R.id.button_next : R.id.button_submit);
        // The two flows use different ids for the code field.
        int codeField = launcher ? R.id.et_otp : R.id.otp;
        TestSupport.idleUntil(() -> activity.findViewById(codeField) != null && activity.findViewById(codeField).isShown());
        String sent = TestSupport.smsCode();
        // A wrong code changes only the first digit, 0 to 1 and anything else to 0; 123456 becomes
        // 023456.
        String code = rightCode ? sent : (sent.charAt(0) == '0' ? "1" : "0") + sent.substring(1);
        submit(activity, codeField, code, R.id.button_submit_code);
    }

    private static void submit(Activity activity, int field, String text, int button) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        // Idling the main looper runs work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date on the shown date-of-birth picker and confirms it (month 0-based, as the picker's). */
    private static void pickDate(FragmentManager manager, int year, int month, int day) {
        // Idling first lets the date dialog fragment be added; it is expected to be the manager's
        // first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) manager.getFragments().get(0)).getDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh process with the app's data cleared. */
    private void clearAppData() throws Exception {
        TestSupport.freshStart();
        // commit writes the cleared preferences synchronously, so the next launch sees no stored
        // account.
        app.getSharedPreferences("app.chat.s2s", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
