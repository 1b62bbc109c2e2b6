/*
 * Persists app state in one private SharedPreferences file, with most settings exposed as a pair
 * of static overloads: the form without a value reads, and the form with one writes. Objects such
 * as profiles, message lists and chat lists pass through Gson as JSON text, while flags, counters
 * and plain strings are stored directly. Most methods open the file through
 * ApplicationClass.mainContext and a few through a Context argument, and both reach the same file
 * by name. Writes use apply(), so later reads see the new value at once while the disk write
 * finishes in the background.
 */
package app.chat.s2s;

import android.content.Context;
import android.content.SharedPreferences;

import app.chat.s2s.dataModel.ChatList;
import app.chat.s2s.dataModel.ChatListGet;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.dataModel.Message;
import app.chat.s2s.dataModel.Messages;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.singleton.NotificationList;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import static android.content.Context.MODE_PRIVATE;

public class SharedPreference {


    /**
     * Name of the single preferences file every method here opens; changing it would leave all
     * previously saved values unreachable.
     */
    private static final String SHARED_PREFERENCES_KEY = "app.chat.s2s";

    /**
     * Every method that takes no Context goes through this, so ApplicationClass.mainContext must
     * be set before any of them runs, or the getSharedPreferences call throws
     * NullPointerException.
     */
    private static Context getContext() {
        return ApplicationClass.mainContext;
    }


    // user facebook profile
    public static FacebookLoginResult userProfile() {
        // An empty string stands for "never saved", so the read returns null instead of an object,
        // and callers must check for null.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("userProfile", "");
        if (!jsonString.equals("")) {
            return new Gson().fromJson(jsonString, FacebookLoginResult.class);
        } else
            return null;
    }

    public static void userProfile(FacebookLoginResult fbResult) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        // Gson serializes the whole object; passing null stores the text "null", which reads back
        // as null.
        mEditor.putString("userProfile", new Gson().toJson(fbResult));
        mEditor.apply();
    }

    /**
     * Feeds UserInfo.getInstance(), which falls back to a fresh empty UserInfo when this returns
     * null.
     */
    public static UserInfo userInfo() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("userInfo", "");
        if (!jsonString.equals("")) {
            return new Gson().fromJson(jsonString, UserInfo.class);
        } else
            return null;
    }

    public static void userInfo(UserInfo userInfo) {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("userInfo", new Gson().toJson(userInfo));
        mEditor.apply();
    }

    /**
     * Each uid gets its own entry by appending a suffix, e.g. uid "u42" is stored under
     * "u42otherUserProfile", so saving one user does not overwrite another.
     */
    public static void otherUserProfile(String uid, UserInfo userInfo) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString(uid + "otherUserProfile", new Gson().toJson(userInfo));
        mEditor.apply();
    }

    /**
     * Reads the entry written by the overload above for the same uid, or returns null if none was
     * saved.
     */
    public static UserInfo otherUserProfile(String uid) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String jsonString = sharedPreferences.getString(uid + "otherUserProfile", "");
        if (!jsonString.equals("")) {
            return new Gson().fromJson(jsonString, UserInfo.class);
        } else
            return null;
    }

    // unique id
    public static void UID(Context context, String uid) {
        // Opens the file through the given Context, so this write does not depend on
        // ApplicationClass.mainContext.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("UID", uid);
        mEditor.apply();
    }

    /**
     * Returns the placeholder "temp" when no UID has been stored, not null or an empty string.
     */
    public static String UID() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getString("UID", "temp");
    }


    /**
     * Defaults to 0 when never set; nothing here increments it, so the value is whatever the
     * caller last stored.
     */
    public static int numberOfTimePicTaken() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getInt("numberOfTimePicTaken", 0);
    }

    public static void numberOfTimePicTaken(int picTakenTime) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putInt("numberOfTimePicTaken", picTakenTime);
        mEditor.apply();
    }


    public static void firebaseToken(Context context, String token) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("firebaseToken", token);
        mEditor.apply();
    }

    public static String firebaseToken(Context context) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        // An absent token reads back as the empty string.
        return sharedPreferences.getString("firebaseToken", "");
    }

    /*
     * attache unique key(chat room id) to the message
     * @param  key The chat room id of your conversation
     * @param  messages List<Message> is messages
     */
    public static void messages(String key, List<Message> messages) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        // Wraps the list in a Messages object and stores it under the chat room id plus
        // "messages", e.g. key "room7" becomes "room7messages"; each call replaces the whole saved
        // list for that room.
        mEditor.putString(key + "messages", new Gson().toJson(new Messages(messages)));
        mEditor.apply();
    }

    /**
     * Returns a new empty list when nothing is saved for this key or when parsing throws.
     */
    public static List<Message> messages(String key) {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String jsonString = sharedPreferences.getString(key + "messages", "");
        if (!jsonString.equals("")) {
            try {
                // Parsing sits inside try, so corrupt text for one room falls back to an empty
                // list instead of crashing the caller.
                Messages messages = new Gson().fromJson(jsonString, Messages.class);
                return messages.getMessages();
            } catch (Exception e) {
                return new ArrayList<>();
            }

        } else
            return new ArrayList<>();
    }

    public static void chatList(List<ChatList> chatLists) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        // Wrapped in ChatListGet, the same class chatLists() parses back; the fixed key "chatList"
        // means the app keeps one list in total.
        mEditor.putString("chatList", new Gson().toJson(new ChatListGet(chatLists)));
        mEditor.apply();

    }

    public static List<ChatList> chatLists() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("chatList", "");
        // A missing entry gives an empty list, but unlike messages() a Gson parse error here is
        // not caught and reaches the caller.
        if (jsonString.equals("")) {
            return new ArrayList<>();
        } else {
            ChatListGet list = new Gson().fromJson(jsonString, ChatListGet.class);
            return list.getChatListList();
        }

    }


    /**
     * Uses the passed Context and defaults to false, so on a fresh install the dialog counts as
     * not yet shown.
     */
    public static boolean isShareDialogShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getBoolean("isShareDialogShown", false);

    }

    public static void isShareDialogShown(Context context, boolean b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isShareDialogShown", b);
        mEditor.apply();
    }


    /**
     * False until true is stored; SplashScreen reads this to choose between MainActivity and
     * MobileVerification.
     */
    public static boolean isAccountCreated() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAccountCreated", false);

    }

    public static void isAccountCreated(boolean b) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isAccountCreated", b);
        mEditor.apply();
    }

    public static boolean isFirstTime() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        // Defaults to true, unlike most flags here, so a fresh install reports first time until
        // false is written.
        return sharedPreferences.getBoolean("isFirstTime", true);

    }

    public static void isFirstTime(boolean b) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isFirstTime", b);
        mEditor.apply();
    }

    public static void isFcmTokenSentToServer(boolean b) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isFcmTokenSentToServer", b);
        mEditor.apply();
    }


    /*
    when true send notification
     */

    public static void notificationStatus(boolean b) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("notificationStatus", b);
        mEditor.apply();
    }

    public static boolean notificationStatus() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        // Defaults to true, so this setting is on until false is stored.
        return sharedPreferences.getBoolean("notificationStatus", true);
    }

    public static void notificationStatusOther(boolean b) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("notificationStatusOther", b);
        mEditor.apply();
    }

    public static boolean notificationStatusOther() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        // Separate switch under its own key, also on by default; it has no effect on
        // notificationStatus().
        return sharedPreferences.getBoolean("notificationStatusOther", true);
    }

    /**
     * The four flags that follow share one pattern: each slot (main, 1, 2, 3) has its own key,
     * reads and writes go through the given Context, and an unset flag reads as true until false
     * is stored.
     */
    public static void isProfile_pic_main_updated_with_server(Context context, boolean b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isProfile_pic_main_updated_with_server", b);
        mEditor.apply();
    }

    public static boolean isProfile_pic_main_updated_with_server(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getBoolean("isProfile_pic_main_updated_with_server", true);
    }


    public static void isProfile_pic_1_updated_with_server(Context context, boolean b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isProfile_pic_1_updated_with_server", b);
        mEditor.apply();
    }

    public static boolean isProfile_pic_1_updated_with_server(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getBoolean("isProfile_pic_1_updated_with_server", true);
    }

    public static void isProfile_pic_2_updated_with_server(Context context, boolean b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isProfile_pic_2_updated_with_server", b);
        mEditor.apply();
    }

    public static boolean isProfile_pic_2_updated_with_server(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getBoolean("isProfile_pic_2_updated_with_server", true);
    }

    public static void isProfile_pic_3_updated_with_server(Context context, boolean b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putBoolean("isProfile_pic_3_updated_with_server", b);
        mEditor.apply();
    }

    public static boolean isProfile_pic_3_updated_with_server(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getBoolean("isProfile_pic_3_updated_with_server", true);
    }


    /**
     * Stores the caller's JSON string unchanged; user_list() later parses it with Gson as
     * ChatListGet, so the text must match that class's shape.
     */
    public static void user_list(Context context, String userList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("user_list", userList);
        mEditor.apply();
    }

    /**
     * Unlike chatLists(), a missing entry gives null instead of an empty list, and parse errors
     * are not caught.
     */
    public static List<UpdateMe> user_list() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("user_list", "");
        if (!jsonString.equals("")) {
            ChatListGet updateMeList = new Gson().fromJson(jsonString, ChatListGet.class);
            return updateMeList.getLIST();
        } else
            return null;

    }


    /**
     * Stores only the array's JSON text, not the array object itself.
     */
    public static void block_list(JSONArray jsonArray) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("block_list", jsonArray.toString());
        mEditor.apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not a valid JSON array,
     * so callers must null-check before iterating.
     */
    public static JSONArray block_list() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("block_list", "");
        if (!jsonString.equals("")) {
            try {
                return new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        } else
            return null;
    }


    public static void app_config(String appConfig) {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("app_config", appConfig);
        mEditor.apply();
    }

    /**
     * Returns the stored config text, or the empty string when none was saved.
     */
    public static String app_config() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        String config = sharedPreferences.getString("app_config", "");
        if (!config.equals("")) {
            return config;
        } else {
            return "";
        }

    }

    /**
     * Written as a Gson-serialized NotificationList but read back by notification_list() only as
     * raw JSON text, leaving parsing to the caller; an empty string means nothing was saved.
     */
    public static void notification_list(NotificationList notificationList) {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("notification_list", new Gson().toJson(notificationList));
        mEditor.apply();
    }

    public static String notification_list() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        return sharedPreferences.getString("notification_list", "");
    }


}
