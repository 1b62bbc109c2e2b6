/*
 * Robolectric tests that start the launcher and call AllFunctions, the messaging service and the
 * dialogs the way the app would. Each test then checks the result in the singletons, the
 * preferences, the shadows Robolectric records, or JSON read back through TestSupport. Server
 * calls finish asynchronously, so each check waits on TestSupport.idleUntil with a condition
 * before it asserts. The first test calls TestSupport.freshStart again partway through to act as a
 * restart.
 */
package app.chat.s2s;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import app.chat.s2s.customViews.CustomDialog;
import app.chat.s2s.firebase.MyFirebaseMessagingService;
import app.chat.s2s.fragments.NotificationFragment;
import app.chat.s2s.kotlin.AppActivity;
import app.chat.s2s.singleton.AppConfig;
import app.chat.s2s.singleton.BlockUserList;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.UserChatLists;
import app.chat.s2s.singleton.UserProfile;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.utils.LocationHandler;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static app.chat.s2s.TestSupport.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app config, the crash handler and AllFunctions' public calls no screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the config test also calls it again in the middle to stand for a
        // restart.
        TestSupport.freshStart();
    }

    @Test
    public void configSetsServerSurvivesRestartAndExemptsAdmins() throws Exception {
        Constants.SERVERIPADDRESS = TestSupport.CLOSED_PORT;
        AppActivity activity = startApp();
        assertEquals("127.0.0.1:8080", Constants.SERVERIPADDRESS);
        // A signed-in user whose user list came in, as the main screen leaves it
        UserProfile.getInstance().setUID(UUID.randomUUID().toString());
        TestSupport.createUser(UserProfile.getInstance().getUID(), "Ravi Kumar", "Male");
        // A one-element array, because the anonymous callback cannot assign to a local variable
        // that the lambda below reads. onFailure does nothing, so a failed call leaves the flag
        // false.
        final boolean[] listed = {false};
        AllFunctions.get_user_list(activity, new AllFunctions.ApiCallBack() {
            @Override
            public void onSuccess() {
                listed[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        TestSupport.idleUntil(() -> listed[0]);

        // An admin put on the block list is still not blocked, and its message is a chat, not a request
        BlockUserList.getInstance().addToList(TestSupport.ADMIN_ID);
        // The admin id from the config is exempt even after addToList.
        assertFalse(BlockUserList.getInstance().isBlocked(TestSupport.ADMIN_ID));
        // After the user list arrives, the admin is already counted as being in the chat list.
        assertTrue(UserChatLists.getInstance().isInChatList(TestSupport.ADMIN_ID));
        // The keys match NotificationDataModel's fields. viewType 2 is a received text and type 2
        // is a chat message. Every value is a String because RemoteMessage data is a String map.
        Map<String, String> push = new HashMap<>();
        push.put("uid", TestSupport.ADMIN_ID);
        push.put("name", "Admin");
        push.put("message", "Welcome");
        push.put("unix_time", String.valueOf(System.currentTimeMillis()));
        push.put("viewType", "2");
        push.put("type", "2");
        push.put("country", "India");
        // Creates the service and calls onMessageReceived directly, with no real push delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        // The admin's message goes to the top of the chat list. No chat request is queued, because
        // the admin counts as being in the chat list.
        assertEquals(TestSupport.ADMIN_ID, UserChatLists.getInstance().getChatListList().get(0).getuid());
        assertTrue(NotificationList.getInstance().getChatRequestBeans().isEmpty());

        // A restart restores the config from the preferences
        TestSupport.freshStart();
        // The port is closed again, so a fetch cannot succeed. The address checked next must
        // therefore come from the stored config.
        Constants.SERVERIPADDRESS = TestSupport.CLOSED_PORT;
        assertEquals(Collections.singletonList(TestSupport.ADMIN_ID),
                AppConfig.getInstance().getConfig().getApp_base().getAdmin_ids());
        assertEquals("127.0.0.1:8080", Constants.SERVERIPADDRESS);
    }

    @Test
    public void crashRestartsTheAppAndReachesThePreviousHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> seen = new ArrayList<>();
        // The recording handler is installed before the screen is set up. The test expects the
        // setup to put the app's handler in place over it, keeping it as the previous handler to
        // call on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen.add(throwable));
        try {
            Robolectric.buildActivity(NotificationFragment.class).setup();
            RuntimeException crash = new RuntimeException("crash");
            // Calls whatever handler is now the default, which is the one installed during setup.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The restart shows up as the next activity started on the application.
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
            // The previous handler saw exactly this crash, once.
            assertEquals(Collections.singletonList(crash), seen);
        } finally {
            // Restores the runner's own handler so later tests do not inherit the recording one.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void serverCallsStoreTheirValues() throws Exception {
        String me = UUID.randomUUID().toString();
        // A second user whose list shows me. The server can then be asked for my last_time without
        // the request moving it.
        String observer = UUID.randomUUID().toString();
        String myId = TestSupport.createUser(me, "Ravi Kumar", "Male");
        TestSupport.createUser(observer, "Observer", "Female");
        String adminId = TestSupport.ADMIN_ID;
        AppActivity activity = startApp();
        UserProfile.getInstance().setUID(me);

        String before = lastTime(observer, myId);
        // last_time is in ms. The pause makes sure the updated value differs from before even when
        // both calls land within the same millisecond.
        Thread.sleep(5);
        AllFunctions.update_my_time();
        TestSupport.idleUntil(() -> !lastTime(observer, myId).equals(before));

        // The lat_lng text and the address are stored exactly as passed.
        AllFunctions.updateLocation("18.52,73.85", "Pune, India");
        TestSupport.idleUntil(() -> userInfo(me).optString("address").equals("Pune, India"));
        assertEquals("18.52,73.85", userInfo(me).optString("lat_lng"));

        // Status 0 with no callback. The test first waits for the local preference to turn false,
        // then checks that the server holds "0".
        AllFunctions.updateNotificationStatus(activity, 0, null);
        TestSupport.idleUntil(() -> !SharedPreference.notificationStatus());
        assertEquals("0", userInfo(me).optString("notification_status"));

        // sendNotiToAdmin builds its message from the profile's name and address, as the asserted
        // text shows.
        FacebookLoginResult.getInstance().setName("Ravi Kumar");
        FacebookLoginResult.getInstance().setAddress("Pune, India");
        AllFunctions.sendNotiToAdmin(adminId);
        final JSONArray[] pushes = {new JSONArray()};
        // The lambda stores the LIST in the array so that its first push can be read once it is
        // not empty.
        TestSupport.idleUntil(() -> (pushes[0] = TestSupport.getJson("pushes?user_id=" + adminId).optJSONArray("LIST")).length() > 0);
        JSONObject push = pushes[0].getJSONObject(0);
        // The push carries the server's user_id, not the uid that was used to sign in.
        assertEquals(myId, push.getString("uid"));
        assertEquals("Ravi Kumar", push.getString("name"));
        assertEquals("Hye I just open the app, i am from Pune, India", push.getString("message"));

        final String[] address = new String[3];
        AllFunctions.getLocationInfo(activity, activity, new LocationHandler.Callback() {
            @Override
            public void onLocationFetched(Location location) {
            }

            @Override
            public void onAddressFetch(String fullAddress) {
            }

            @Override
            public void onAddressFetch(String lat, String lng, String fullAddress) {
                address[0] = lat;
                address[1] = lng;
                address[2] = fullAddress;
            }
        });
        // Only the three-argument callback fills the array. The test waits until the address has
        // arrived.
        TestSupport.idleUntil(() -> address[2] != null);
        // The coordinates come back as text with four decimals.
        assertEquals("18.5204", address[0]);
        assertEquals("73.8567", address[1]);
        assertTrue(address[2], address[2].contains("Pune  Maharashtra  India"));
    }

    @Test
    public void localCallsShareNotifyAdsCameraAndVibrate() throws Exception {
        AppActivity activity = startApp();
        Application application = RuntimeEnvironment.getApplication();
        // Granted so that openCamera's permission checks pass.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Gives the capture intent an activity to resolve to.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the public folders (DCIM) lie in the external storage the FileProvider serves
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        AllFunctions.openCamera(activity, 122);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The request code that was passed in comes back with the started activity for result.
        assertEquals(122, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's target is handed over as a content: URI from the FileProvider.
        assertEquals("content", output.getScheme());
        assertEquals("app.chat.s2s.app.chat.s2s.fileprovider", output.getAuthority());

        AllFunctions.displayShareDialog(activity);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button sends ACTION_SEND and records that the share dialog was shown.
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> !share.isShowing());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.text_hey_i_found_this_amzing_app) + activity.getString(R.string.app_bitly_link),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(SharedPreference.isShareDialogShown(activity));

        // The update notification is posted under id 999, which cancelNotification then removes.
        AllFunctions.sendUpdateNotification(application, "Update available", "A new version is out");
        ShadowNotificationManager notifications = shadowOf(TestSupport.notifications());
        assertEquals("Update available", notifications.getNotification(999).extras.getString(Notification.EXTRA_TITLE));
        AllFunctions.cancelNotification(999);
        assertNull(notifications.getNotification(999));

        InterstitialAd fullScreen = AllFunctions.getFullScreenAd(activity);
        AllFunctions.loadAd(fullScreen);
        AdView banner = new AdView(activity);
        banner.setVisibility(View.GONE);
        AllFunctions.initializeBannerAd(banner);
        // The condition is already true, so this only lets the pending tasks run once. No ad
        // loads, the interstitial stays unloaded and the banner stays GONE.
        TestSupport.idleUntil(() -> true);
        assertFalse(fullScreen.isLoaded());
        assertEquals(View.GONE, banner.getVisibility());

        AllFunctions.vibrate(300);
        // The vibrator shadow records the duration that was asked for.
        assertEquals(300, shadowOf((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void dialogsShowTheirTextsAndButtonsAct() throws Exception {
        // Built without startApp, since the dialogs need no fetched config.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AllFunctions.showPermissionRequestDialog(activity);
        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals("Permissions Needed", ((TextView) permission.findViewById(R.id.headline_pop_up)).getText().toString());
        assertEquals("In order to provide better service we need few permission.",
                ((TextView) permission.findViewById(R.id.description_pop_up)).getText().toString());
        // The permission dialog offers only its positive button.
        assertEquals(View.GONE, permission.findViewById(R.id.button_negative).getVisibility());
        TextView ok = permission.findViewById(R.id.button_positive);
        assertEquals("Ok", ok.getText().toString());
        ok.performClick();
        TestSupport.idleUntil(() -> !permission.isShowing());

        // Built with code 1003, its positive button opens the app's store page.
        CustomDialog update = new CustomDialog(activity, activity, 0, "Update", "A new version is out", "Update", null, 1003);
        update.show();
        update.findViewById(R.id.button_positive).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.chat.s2s", store.getDataString());
    }

    /** Starts the launcher as the user does and waits for the config it fetches. */
    private static AppActivity startApp() throws InterruptedException {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The launcher fetches the config. The test waits until AppConfig holds one before
        // returning.
        TestSupport.idleUntil(() -> AppConfig.getInstance() != null);
        return activity;
    }

    /** A user's last_time as another user's user list shows it (asking for it directly would move it). */
    private static String lastTime(String observer, String userId) {
        // An empty gender asks for users of any gender.
        JSONArray list = TestSupport.getJson("get_users.jsp?gender=&auth_id=" + observer).optJSONArray("LIST");
        for (int i = 0; i < list.length(); i++) {
            if (userId.equals(list.optJSONObject(i).optString("user_id"))) {
                return list.optJSONObject(i).optString("last_time");
            }
        }
        // "" when the user is not in the observer's list.
        return "";
    }
}
