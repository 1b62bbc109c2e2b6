/*
 * Drives the profile tab of MainActivity under Robolectric after TestSupport signs a user in,
 * checking what the tab shows and what its actions send to the server. setUp calls
 * TestSupport.freshStart before every test. Each test then builds MainActivity, takes the
 * FragmentMyProfile view and acts on it through clicks, dialogs and activity results. Because the
 * effects arrive asynchronously, the tests poll the server's JSON or the views with idleUntil.
 * Singletons such as FacebookLoginResult, UserProfile and NotificationList carry the signed-in
 * state between the app code and the assertions.
 */
package app.chat.s2s;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.fragments.FragmentMyProfile;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import static app.chat.s2s.TestSupport.connected;
import static app.chat.s2s.TestSupport.fragment;
import static app.chat.s2s.TestSupport.notifications;
import static app.chat.s2s.TestSupport.png;
import static app.chat.s2s.TestSupport.sendNoti;
import static app.chat.s2s.TestSupport.signIn;
import static app.chat.s2s.TestSupport.started;
import static app.chat.s2s.TestSupport.text;
import static app.chat.s2s.TestSupport.userInfo;
import static app.chat.s2s.TestSupport.width;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab (FragmentMyProfile in MainActivity) after a sign-in against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Application of the current Robolectric run, used for string resources and for granting
     * permissions through its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets shared test state before the application is taken, so every test begins with no
        // activity or sign-in left over from another.
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void profileShowsMeAndMarksFollowVerificationOnceThereIsAPicture() throws Exception {
        // The tab shows values in display form: the sign-in's lower-case gender appears
        // capitalised and the birth date as dd MMM yyyy.
        signIn("Profile", "female");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View profile = fragment(controller.get(), FragmentMyProfile.class).getView();
        assertEquals(FacebookLoginResult.getInstance().getName(), text(profile, R.id.name));
        assertEquals("Female", text(profile, R.id.gender));
        assertEquals("05 Mar 1990", text(profile, R.id.dob));
        // Neither mark shows without a profile picture, then they follow the verification
        FacebookLoginResult.getInstance().setHasVerifiedProfilePic(true);
        // With verification set, the picture flag is first cleared and then set. Pause and resume
        // make the fragment redraw from FacebookLoginResult, so the verified mark follows
        // hasPicture while the not-verified mark stays hidden in both passes.
        for (boolean hasPicture : new boolean[]{false, true}) {
            FacebookLoginResult.getInstance().setHasProfilePic(hasPicture);
            controller.pause().resume();
            assertEquals(hasPicture, profile.findViewById(R.id.view_verified).isShown());
            assertFalse(profile.findViewById(R.id.view_not_verified).isShown());
        }
        // The picture flag is still true from the last pass, so dropping verification swaps the
        // marks: verified hidden, not-verified shown.
        FacebookLoginResult.getInstance().setHasVerifiedProfilePic(false);
        controller.pause().resume();
        assertFalse(profile.findViewById(R.id.view_verified).isShown());
        assertTrue(profile.findViewById(R.id.view_not_verified).isShown());
    }

    /**
     * Native graphics gives decoded bitmaps their real sizes, which lets width() compare the shown
     * pictures with the sizes of the PNGs picked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changedPicturesShowAtOnceAndReachTheServerAndOtherUsers() throws Exception {
        String me = signIn("Pictures", "male");
        String authId = UserProfile.getInstance().getUID();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = fragment(main, FragmentMyProfile.class).getView();
        // Offline, tapping the edit button only shows the no-connection toast and requests no
        // permission.
        connected(false);
        profile.findViewById(R.id.edit_button_profile_pic).performClick();
        assertEquals(app.getString(R.string.text_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastRequestedPermission());
        connected(true);

        // The gallery opens once the permissions asked for are granted
        profile.findViewById(R.id.edit_button_profile_pic).performClick();
        // Online, the same tap requests the camera and storage permissions under request code 110.
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        // The three permissions are granted on the shadow app, and the result array of three zeros
        // reads as granted because PERMISSION_GRANTED is 0. Replaying the result starts the
        // gallery request that pick answers.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(permissions);
        main.onRequestPermissionsResult(110, permissions, new int[3]);
        // pick expects the pending request to carry code 110 and returns a 37 by 23 PNG, so the
        // main picture must then be 37 wide.
        pick(main, 110, png(37, 23));
        View mainPic = profile.findViewById(R.id.profile_pic);
        assertEquals(37, width(mainPic));
        // The second extra slot is expected to use request code 112 and to show the 29-wide image.
        profile.findViewById(R.id.edit_button_other_pic_2).performClick();
        pick(main, 112, png(29, 17));
        assertEquals(29, width(profile.findViewById(R.id.other_pic_2)));

        // The upload finishes in the background. The account's picture info is polled until both
        // the main slot ppm and slot pp2 are non-empty.
        String mine = "get_my_pp_info.jsp?auth_id=" + authId;
        TestSupport.idleUntil(() -> !TestSupport.getJson(mine).optJSONObject("USER_PP_INFO").optString("ppm").isEmpty()
                && !TestSupport.getJson(mine).optJSONObject("USER_PP_INFO").optString("pp2").isEmpty());
        JSONObject pictures = TestSupport.getJson(mine).getJSONObject("USER_PP_INFO");
        // Each slot holds a JSON array string whose first entry is a file: URL. Its thumbnail key,
        // the slot name plus t (ppmt, pp2t), must hold a different URL.
        for (String slot : new String[]{"ppm", "pp2"}) {
            String full = new JSONArray(pictures.getString(slot)).getString(0);
            assertTrue(full.startsWith("file:"));
            assertNotEquals(full, new JSONArray(pictures.getString(slot + "t")).getString(0));
        }
        // Tapping the main picture opens ImageClass with the full-size URL from ppm, not the
        // thumbnail.
        mainPic.performClick();
        assertEquals(new JSONArray(pictures.getString("ppm")).getString(0),
                started(main, ImageClass.class).getStringExtra("app.chat.letschat.IMAGE_STRING"));

        // Kept across a restart, the main picture marking the profile as having one
        TestSupport.freshStart();
        // After the reset, the restarted tab loads the stored picture again. The test waits until
        // it is drawn 120 wide, then expects the not-verified mark visible.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        View again = fragment(restarted, FragmentMyProfile.class).getView();
        TestSupport.idleUntil(() -> width(again.findViewById(R.id.profile_pic)) == 120);
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_not_verified).getVisibility());

        // A second, female user fetches the female list. The first user's entry must carry the
        // ppmt thumbnail value as profile_pic; the loop returns on a match and fails if the user
        // is not listed.
        String other = UUID.randomUUID().toString();
        TestSupport.createUser(other, "Looker", "female");
        JSONArray list = TestSupport.getJson("get_users.jsp?gender=female&auth_id=" + other).getJSONArray("LIST");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("user_id").equals(me)) {
                assertEquals(pictures.getString("ppmt"), list.getJSONObject(i).getString("profile_pic"));
                return;
            }
        }
        throw new AssertionError("not listed");
    }

    @Test
    public void dateOfBirthFromThePickerIsSavedOnServerAndDatabase() throws Exception {
        signIn("Birthday", "male");
        String authId = UserProfile.getInstance().getUID();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = fragment(main, FragmentMyProfile.class).getView();
        View save = profile.findViewById(R.id.button_save);
        // The save button stays hidden until a profile field is changed.
        assertEquals(View.GONE, save.getVisibility());
        profile.findViewById(R.id.dob_layout).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Thirty years ago tomorrow: 29 until that birthday comes
        LocalDate born = LocalDate.now().minusYears(30).plusDays(1);
        // The same pattern the tab uses for dates, so 5 March 1990 gives 05 Mar 1990 and can be
        // compared with the shown text.
        String dob = DateTimeFormatter.ofPattern("dd MMM yyyy").format(born);
        // DatePicker months are 0-based, hence getMonthValue minus one.
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming updates the shown date asynchronously, and that change reveals the save
        // button.
        TestSupport.idleUntil(() -> dob.equals(text(profile, R.id.dob)));
        assertEquals(View.VISIBLE, save.getVisibility());

        // Saving hides the button at once. The server record and the per-user JSON are then polled
        // until they hold the new date, and the server also returns the age derived from it.
        save.performClick();
        assertEquals(View.GONE, save.getVisibility());
        TestSupport.idleUntil(() -> userInfo(authId).optString("dob").equals(dob));
        assertEquals("29", userInfo(authId).getString("age"));
        TestSupport.idleUntil(() -> TestSupport.getJson("users/" + authId + ".json").optString("dob").equals(dob));
    }

    @Test
    public void notificationSwitchesFlipAreKeptAndSilenceMessagesAndRequests() throws Exception {
        String me = signIn("Quiet", "male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = fragment(main, FragmentMyProfile.class).getView();
        // Each row lists a switch, the layout around it and its hint text. A click on any of the
        // three flips the same switch.
        int[][] switches = {
                {R.id.notification_toggle_switch, R.id.notification_toggle_switch_layout, R.id.text_tab_to_on_notification},
                {R.id.notification_toggle_switch_other, R.id.notification_toggle_switch_layout_other,
                        R.id.text_tab_to_on_notification_other}};
        for (int[] views : switches) {
            // Starting checked, clicks on indices 0, 1 and 2 turn the switch off, on, off. So
            // before each click it is on exactly when i is even, and it ends off.
            for (int i = 0; i < views.length; i++) {
                assertEquals(i % 2 == 0, isChecked(profile, views[0]));
                profile.findViewById(views[i]).performClick();
            }
            assertFalse(isChecked(profile, views[0]));
        }

        // A restart reads them back
        TestSupport.freshStart();
        // The fragment is kept so updateNotificationStatus below can be given its activity and the
        // fragment itself.
        FragmentMyProfile restarted = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), FragmentMyProfile.class);
        profile = restarted.getView();
        assertFalse(isChecked(profile, R.id.notification_toggle_switch));
        assertFalse(isChecked(profile, R.id.notification_toggle_switch_other));
        // With both switches off, each hint shows its prompt to turn notifications on.
        assertEquals(app.getString(R.string.text_tab_to_on_notification), text(profile, R.id.text_tab_to_on_notification));
        assertEquals(app.getString(R.string.tab_on_other_noti), text(profile, R.id.text_tab_to_on_notification_other));

        // A chat request from a stranger, then a message from someone I wrote to: no notification
        String friendAuth = UUID.randomUUID().toString();
        // A message from an unknown user: exactly one push is delivered and stored as a chat
        // request.
        String friend = TestSupport.createUser(friendAuth, "Talker", "female");
        sendNoti(friendAuth, me, "hi", 2, 2);
        assertEquals(1, TestSupport.deliverPushes(me));
        assertEquals(1, NotificationList.getInstance().getChatRequestBeans().size());
        // The user answers by opening ChatActivity for that friend and sending a message, then
        // closes the activity so the friend counts as someone written to.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("app.chat.s2s.friend.uid", friend)).setup();
        ((EditText) chat.get().findViewById(R.id.edit_text_message)).setText("hello");
        chat.get().findViewById(R.id.button_send).performClick();
        chat.pause().stop().destroy();
        // The next message is delivered too, but with both switches off no system notification is
        // posted.
        sendNoti(friendAuth, me, "hi", 2, 2);
        assertEquals(1, TestSupport.deliverPushes(me));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Turned on through the server, the switch follows
        CompoundButton messageSwitch = profile.findViewById(R.id.notification_toggle_switch);
        // Status 1 is sent through the server with the fragment as receiver, and the switch
        // becomes checked once the reply is handled.
        AllFunctions.updateNotificationStatus(restarted.getActivity(), 1, restarted);
        TestSupport.idleUntil(messageSwitch::isChecked);
    }

    @Test
    public void privacyPolicyOpensWebViewWithItsUrl() throws Exception {
        signIn("Reader", "male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment(main, FragmentMyProfile.class).getView().findViewById(R.id.privacy_policy).performClick();
        // Only the scheme and the privacy_policy part of the passed URL are checked.
        String url = started(main, WebViewActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith("https://") && url.contains("privacy_policy"));
    }

    /**
     * Takes the next activity started for a result, checks its request code and answers it with
     * RESULT_OK and a file Uri, as a gallery would. If nothing is pending, reading requestCode
     * fails the test.
     */
    private static void pick(MainActivity main, int requestCode, File picture) {
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, gallery.requestCode);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static boolean isChecked(View root, int id) {
        // The id must name a CompoundButton, or the cast fails.
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }
}
