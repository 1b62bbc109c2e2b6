package app.chat.s2s;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import app.chat.s2s.firebase.MyFirebaseMessagingService;
import app.chat.s2s.mobileVerification.MobileVerification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the stub server on this machine (started once per test JVM on port 8080, where
 * the app's settings point), the bounded main-looper wait, the code the sign-in stand-in "sends", push delivery,
 * and dropping the app's singletons so each test starts as a fresh process would.
 */
public final class TestSupport {

    public static final String ADMIN_ID = "1000000000001";
    public static final String SERVER = "http://127.0.0.1:8080/";

    private TestSupport() {
    }

    /** Starts the stub server unless one already answers, drops the singletons and signs out. */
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
            Field field = Class.forName("app.chat.s2s." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Constants.SERVERIPADDRESS = "127.0.0.1:8080";
        MobileVerification.date_of_birth = "";
        FirebaseAuth.getInstance().signOut();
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

    /** The Realtime Database stand-in's users, as text ("" while it can't be read). */
    public static String database() {
        try {
            return get("users.json");
        } catch (Exception e) {
            return "";
        }
    }

    public static JSONObject getJson(String pathAndQuery) throws Exception {
        return new JSONObject(get(pathAndQuery));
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
}
