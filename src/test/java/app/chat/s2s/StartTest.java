/*
 * Checks where the two launch activities send the user, reading each activity's next started
 * intent from Robolectric's shadow and asserting the launcher finishes itself. AppActivity
 * forwards an account holder to MainActivity with the which_activity extra. SplashScreen still
 * requires phone verification.
 */
package app.chat.s2s;

import android.app.Activity;
import android.content.Intent;

import app.chat.s2s.kotlin.AppActivity;
import app.chat.s2s.mobileVerification.MobileVerification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's starts; a fresh start showing the terms screen is AppStartExample's.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void startWithAccountGoesToMainActivityWithWhichActivity() {
        SharedPreference.isAccountCreated(true);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("which_activity", "notification");
        // setup() drives the activity through create, start and resume, so the forward to
        // MainActivity has already happened when get() returns.
        Activity activity = Robolectric.buildActivity(AppActivity.class, start).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notification", next.getStringExtra("which_activity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashWithoutSignedInUserGoesToMobileVerification() {
        // Even with the account flag set, no signed-in user means verifying the number again
        SharedPreference.isAccountCreated(true);
        // freshStart left FirebaseAuth.getCurrentUser() returning null, which is what sends
        // SplashScreen past the account flag to MobileVerification.
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileVerification.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
