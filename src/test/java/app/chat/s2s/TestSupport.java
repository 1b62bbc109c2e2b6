package app.chat.s2s;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.firebase.MyFirebaseMessagingService;
import app.chat.s2s.fragments.FragmentsChats;
import app.chat.s2s.mobileVerification.MobileVerification;
import app.chat.s2s.singleton.OtherUserInfo;
import app.chat.s2s.singleton.UserProfile;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the stub server on this machine (started once per test JVM on port 8080, where
 * the app's settings point), the bounded main-looper wait, the code the sign-in stand-in "sends", push delivery,
 * resetting the app's statics so each test starts as a fresh process would, and the steps the test classes share.
 */
public final class TestSupport {

    public static final String ADMIN_ID = "1000000000001";
    public static final String SERVER = "http://127.0.0.1:8080/";
    /** An address where nothing listens. */
    public static final String CLOSED_PORT = "127.0.0.1:1";

    private TestSupport() {
    }

    /** Starts the stub server unless one already answers and resets the app's statics as a fresh process has them. */
    public static void freshStart() throws Exception {
        if (!answers()) {
            final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/server/StubServer.java", "8080", ADMIN_ID).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            new Scanner(server.getInputStream()).nextLine();
        }
        for (String name : new String[]{"singleton.UserProfile", "singleton.UserChatLists", "singleton.BlockUserList",
                "singleton.OtherUserList", "singleton.NotificationList", "singleton.AppConfig", "singleton.UserMessages", "UserInfo",
                "dataModel.FacebookLoginResult"}) {
            set(Class.forName("app.chat.s2s." + name), null, "instance", null);
        }
        Constants.SERVERIPADDRESS = "127.0.0.1:8080";
        MobileVerification.date_of_birth = "";
        MainActivity.isActivityRunning = false;
        ChatActivity.isActivityRunning = false;
        ChatActivity.chattingFriendUid = "";
        ChatActivity.chatActivity = null;
        FragmentsChats.fragmentsChats = null;
        FragmentsChats.needToUpdateChats = false;
        FragmentsChats.isFragmentRunning = false;
        set(OtherUserInfo.class, null, "otherUserProfile", null);
        set(AllFunctions.class, null, "requestQueue", null);
        set(FirebaseAuth.class, FirebaseAuth.getInstance(), "currentUser", null);
    }

    private static void set(Class<?> cls, Object owner, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static boolean answers() {
        try {
            get("config.json");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A GET to the stub server, the answer's text. */
    public static String get(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A started server on this machine answering every path with these bytes. */
    public static HttpServer serve(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The Realtime Database stand-in's users, as text ("" while it can't be read). */
    public static String database() {
        try {
            return get("users.json");
        } catch (Exception e) {
            return "";
        }
    }

    /** The server's answer as JSON; any failure fails the test (usable inside idleUntil). */
    public static JSONObject getJson(String pathAndQuery) {
        try {
            return new JSONObject(get(pathAndQuery));
        } catch (Exception e) {
            throw new AssertionError(pathAndQuery, e);
        }
    }

    /** An existing user's record as check_user.jsp answers it (USER_INFO). */
    public static JSONObject userInfo(String authId) {
        JSONObject answer = getJson("check_user.jsp?auth_id=" + authId);
        assertEquals("OLD", answer.optString("USER_STATUS"));
        return answer.optJSONObject("USER_INFO");
    }

    public static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Creates a user on the stub server as another phone would and returns its user_id. */
    public static String createUser(String authId, String name, String gender) throws Exception {
        return getJson("create_user.jsp?country=India&dob=" + enc("05 Mar 1990") + "&gender=" + gender
                + "&mobile_no=" + enc("+4915112345678") + "&name=" + enc(name) + "&lat_lng=&address=&auth_id=" + authId)
                .getString("user_id");
    }

    /** Creates a user and leaves the app's state as sign-in does (AppActivity.parseCheckUserResponse); the user_id. */
    public static String signIn(String name, String gender) throws Exception {
        String authId = UUID.randomUUID().toString();
        createUser(authId, name(name), gender);
        JSONObject info = userInfo(authId);
        SharedPreference.UID(RuntimeEnvironment.getApplication(), authId);
        UserProfile.getInstance().setUID(authId);
        FacebookLoginResult fb = FacebookLoginResult.getInstance();
        fb.setUid(authId);
        fb.setCountry(info.getString("country"));
        fb.setGender(info.getString("gender"));
        fb.setDate_of_birth(info.getString("dob"));
        fb.setEmail(info.getString("mobile_no"));
        fb.setName(info.getString("name"));
        fb.setId(info.getString("user_id"));
        fb.setHasVerifiedProfilePic("1".equals(info.getString("is_verified")));
        FacebookLoginResult.setInstance(fb);
        SharedPreference.isAccountCreated(true);
        return fb.getId();
    }

    /** The prefix with a random tail, so the name is the only one on the server. */
    public static String name(String prefix) {
        return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Another phone's send (send_noti.jsp, under the sender's own name): the server queues a push. */
    public static void sendNoti(String fromAuthId, String toUserId, String msg, int viewType, int type) throws Exception {
        assertEquals("0", getJson("send_noti.jsp?auth_id=" + fromAuthId + "&user_id=" + toUserId + "&from_name="
                + enc(userInfo(fromAuthId).getString("name")) + "&type=" + type + "&viewType=" + viewType
                + "&msg=" + enc(msg)).getString("STATUS"));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The code the sign-in stand-in wrote to the log for the last number it verified. */
    public static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String line = logs.get(logs.size() - 1).msg;
        return line.replaceAll(".*SMS code (\\d{6}).*", "$1");
    }

    /** The host's part of a push: takes the user's queue from the server and hands each to the service. */
    public static int deliverPushes(String userId) throws Exception {
        JSONArray list = getJson("pushes?user_id=" + userId).getJSONArray("LIST");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (int i = 0; i < list.length(); i++) {
            Map<String, String> data = new Gson().fromJson(list.getJSONObject(i).toString(),
                    new TypeToken<Map<String, String>>() { }.getType());
            service.onMessageReceived(new RemoteMessage(data));
        }
        return list.length();
    }

    /** The activity the given one started (waiting for it), which must be of this class. */
    public static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Takes the device's connection away or gives it back. */
    public static void connected(boolean on) {
        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(on ? online : null);
    }

    public static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Presses the positive button of the latest dialog and waits for it to close. */
    public static void clickYes() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The text a TextView under root shows, null if there is none. */
    public static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The width of the picture an ImageView shows, -1 for none. */
    public static int width(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /** A PNG file of the given size in the app's cache folder. */
    public static File png(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
