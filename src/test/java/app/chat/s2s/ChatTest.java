package app.chat.s2s;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.chat.s2s.dataModel.ChatList;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.dataModel.Message;
import app.chat.s2s.firebase.MyFirebaseInstanceIDService;
import app.chat.s2s.fragments.FragmentsChats;
import app.chat.s2s.singleton.BlockUserList;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.OtherUserList;
import app.chat.s2s.singleton.UserChatLists;
import app.chat.s2s.singleton.UserMessages;
import app.chat.s2s.singleton.UserProfile;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: the chat screen, the chats list, receiving pushes and the token refresh, for a signed-in user
 * ("Ann Lee") and a friend ("Sam Jones") on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private String myAuth, myId, friendAuth, friendId;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        // The screens' statics (open chat, running flags) outlive the test
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
    }

    @Test
    public void chatSendsTextsAndPictureAndDeletesOne() throws Exception {
        signIn();
        ActivityController<ChatActivity> controller = openChat(friendId, "Sam Jones");
        ChatActivity chat = controller.get();
        send(chat, "hello there");
        send(chat, "how are you");
        chat.findViewById(R.id.button_send_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png("pic.png")));

        TestSupport.idleUntil(() -> messages(friendId).size() == 3 && messages(friendId).stream().allMatch(m -> m.getStatus() == 1)
                && shows(row(chat, 1), R.id.icon_success));
        Message picture = messages(friendId).get(0);
        assertEquals(4, picture.getViewType());
        assertEquals(3, chat.sent_message_count);
        JSONArray pushes = TestSupport.getJson("pushes?user_id=" + friendId).getJSONArray("LIST");
        Set<String> sent = new HashSet<>();
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            assertEquals(myId, push.getString("uid"));
            assertEquals("Ann Lee", push.getString("name"));
            sent.add(push.getString("viewType") + ":" + push.getString("message"));
        }
        assertEquals(new HashSet<>(Arrays.asList("2:hello there", "2:how are you", "5:" + picture.getMessage())), sent);
        assertEquals("Image sent", chatEntry(friendId).getLast_message());

        // A long press on the newest message (the picture) and "Yes" delete it; the chat list follows
        row(chat, 0).performLongClick();
        clickYes();
        TestSupport.idleUntil(() -> messages(friendId).size() == 2);
        assertEquals("how are you", messages(friendId).get(0).getMessage());
        assertEquals("You: how are you", chatEntry(friendId).getLast_message());
        // Stopping saves the conversation and the chat list
        controller.pause().stop();
        assertEquals(2, SharedPreference.messages(friendId).size());
        assertEquals("You: how are you", SharedPreference.chatLists().get(0).getLast_message());
    }

    @Test
    public void sendRefusedOrUnreachableShowsFails() throws Exception {
        signIn();
        // An unknown recipient: the server answers STATUS "4"
        ChatActivity refused = openChat("42", "Nobody").get();
        send(refused, "anyone there");
        TestSupport.idleUntil(() -> messages("42").get(0).getStatus() == 2 && showsFails(refused));

        Constants.SERVERIPADDRESS = "127.0.0.1:9";
        ChatActivity unreachable = openChat(friendId, "Sam Jones").get();
        send(unreachable, "hello there");
        TestSupport.idleUntil(() -> messages(friendId).get(0).getStatus() == 2 && showsFails(unreachable));
    }

    @Test
    public void chatsListShowsNewestFirstOpensDeletesAndRefreshes() throws Exception {
        String[] kim = user("Kim Park");
        signIn();
        long now = System.currentTimeMillis();
        keepSentMessage(friendId, "see you", now - 120000);
        keepSentMessage(kim[1], "hi Kim", now - 60000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity main = controller.get();
        TestSupport.idleUntil(() -> FragmentsChats.fragmentsChats != null && FragmentsChats.fragmentsChats.getActivity() == main
                && chatRows().getChildCount() == 2);
        assertEquals("Kim Park", text(chatRow(0), R.id.user_name));
        assertEquals("You: hi Kim", text(chatRow(0), R.id.user_last_message));
        assertEquals(AllFunctions.getFormattedTime(String.valueOf(now - 60000)), text(chatRow(0), R.id.user_last_msg_time));
        assertEquals("Sam Jones", text(chatRow(1), R.id.user_name));

        // The friend answers: after the push the list reorders by itself
        sendAs(friendAuth, "Sam Jones", 2, 2, "sure thing");
        assertEquals(1, TestSupport.deliverPushes(myId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.idleUntil(() -> "Sam: sure thing".equals(text(chatRow(0), R.id.user_last_message)));

        // A tap opens that chat
        chatRow(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(friendId, open.getStringExtra("app.chat.s2s.friend.uid"));

        // A long press and "Yes" delete Kim's chat
        chatRow(1).performLongClick();
        clickYes();
        TestSupport.idleUntil(() -> chatRows().getChildCount() == 1);
        assertNull(chatEntry(kim[1]));
        assertTrue(messages(kim[1]).isEmpty());
    }

    @Test
    public void receivedMessagesAreStoredNotifiedRequestedOrDropped() throws Exception {
        String[] stranger = user("Lee Chan");
        String[] blocked = user("Max Roe");
        String[] other = user("Eva Diaz");
        signIn();
        keepSentMessage(friendId, "hi Sam", System.currentTimeMillis() - 60000);

        // A text from someone in my chats: stored, chat list updated, notified
        sendAs(friendAuth, "Sam Jones", 2, 2, "hello there");
        TestSupport.deliverPushes(myId);
        assertEquals("hello there", messages(friendId).get(0).getMessage());
        assertEquals("Sam: hello there", chatEntry(friendId).getLast_message());
        assertEquals("hello there", notified("Sam Jones"));

        // A picture notifies through SendNotification once its picture is loaded
        notifications().cancelAll();
        sendAs(friendAuth, "Sam Jones", 2, 5, png("in.png").toString());
        TestSupport.deliverPushes(myId);
        TestSupport.idleUntil(() -> "Image received".equals(notified("Sam Jones")));
        assertEquals("Image received", chatEntry(friendId).getLast_message());

        // With the chat open the chat refreshes instead, and the sent count starts again
        notifications().cancelAll();
        ActivityController<ChatActivity> controller = openChat(friendId, "Sam Jones");
        ChatActivity chat = controller.get();
        chat.sent_message_count = 2;
        sendAs(friendAuth, "Sam Jones", 2, 2, "are you there");
        TestSupport.deliverPushes(myId);
        TestSupport.idleUntil(() -> "are you there".equals(text(row(chat, 0), R.id.message)));
        assertEquals(0, chat.sent_message_count);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        controller.pause().stop().destroy();

        // Someone not in my chats: a chat request and its notification
        sendAs(stranger[0], "Lee Chan", 2, 2, "hi, new here");
        TestSupport.deliverPushes(myId);
        assertEquals(stranger[1], NotificationList.getInstance().getChatRequestBeans().get(0).getUser_id());
        assertNull(chatEntry(stranger[1]));
        assertEquals("Lee Chan wanna chat with you", notified("New chat request"));

        // A blocked sender is dropped
        notifications().cancelAll();
        BlockUserList.getInstance().addToList(blocked[1]);
        sendAs(blocked[0], "Max Roe", 2, 2, "let me in");
        TestSupport.deliverPushes(myId);
        assertTrue(messages(blocked[1]).isEmpty());
        assertFalse(NotificationList.getInstance().getChatRequestBeans().stream().anyMatch(r -> r.getUser_id().equals(blocked[1])));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Another type: a plain notification with the sender's country
        sendAs(other[0], "Eva Diaz", 5, 2, "visited you");
        TestSupport.deliverPushes(myId);
        assertEquals("India", notified("Eva Diaz"));
        assertTrue(messages(other[1]).isEmpty());
    }

    @Test
    public void tokenRefreshStoresAndSendsTheToken() throws Exception {
        signIn();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SharedPreference.firebaseToken(ApplicationClass.mainContext));
        TestSupport.idleUntil(() -> {
            try {
                return token.equals(TestSupport.getJson("check_user.jsp?auth_id=" + myAuth).getJSONObject("USER_INFO").optString("token"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Creates me and the friend on the server and leaves the app's state as sign-in does (AppActivity.saveUser,
     * parseCheckUserResponse), with the user list FragmentUsers loads.
     */
    private void signIn() throws Exception {
        String[] friend = user("Sam Jones");
        friendAuth = friend[0];
        friendId = friend[1];
        myAuth = UUID.randomUUID().toString();
        myId = TestSupport.createUser(myAuth, "Ann Lee", "Female");
        SharedPreference.UID(ApplicationClass.mainContext, myAuth);
        UserProfile.getInstance().setUID(myAuth);
        FacebookLoginResult fb = FacebookLoginResult.getInstance();
        fb.setName("Ann Lee");
        fb.setGender("Female");
        fb.setId(myId);
        fb.setUid(myAuth);
        FacebookLoginResult.setInstance(fb);
        SharedPreference.isAccountCreated(true);
        SharedPreference.user_list(ApplicationClass.mainContext, TestSupport.get("get_users.jsp?gender=&auth_id=" + myAuth));
        OtherUserList.getInstance().updateList();
    }

    /** Another user on the server: {auth_id, user_id}. */
    private static String[] user(String name) throws Exception {
        String authId = UUID.randomUUID().toString();
        return new String[]{authId, TestSupport.createUser(authId, name, "Male")};
    }

    /** ChatActivity with the extras FragmentOtherUserProfile's "send message" gives it (no pictures). */
    private ActivityController<ChatActivity> openChat(String uid, String name) {
        Intent intent = new Intent(ApplicationClass.mainContext, ChatActivity.class);
        intent.putExtra("app.chat.s2s.friend.uid", uid);
        intent.putExtra("app.chat.s2s.friend.NAME", name);
        intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN_THUMBNAIL", "");
        intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN", "");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_text_message)).setText(text);
        chat.findViewById(R.id.button_send).performClick();
    }

    /** A message I sent earlier, kept as ChatActivity keeps one, so the friend is in my chats. */
    private void keepSentMessage(String uid, String text, long time) {
        UserMessages.addMessageToFirst(uid, new Message(myId, "Ann Lee", text, String.valueOf(time), 1, 1));
        UserChatLists.getInstance().notifyUserLastMessageChanged(uid);
    }

    /** Another phone's send: the server queues a push for me. */
    private void sendAs(String authId, String name, int type, int viewType, String msg) throws Exception {
        assertEquals("0", TestSupport.getJson("send_noti.jsp?auth_id=" + authId + "&user_id=" + myId + "&from_name="
                + TestSupport.enc(name) + "&type=" + type + "&viewType=" + viewType + "&msg=" + TestSupport.enc(msg)).getString("STATUS"));
    }

    private static List<Message> messages(String uid) {
        return UserMessages.getObject(uid);
    }

    private static ChatList chatEntry(String uid) {
        return UserChatLists.getInstance().getChatListList().stream().filter(c -> c.getuid().equals(uid)).findFirst().orElse(null);
    }

    /** The chat's row at an adapter position (0 = newest), or an empty view while it is not laid out. */
    private static View row(ChatActivity chat, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) chat.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        return holder == null ? new View(chat) : holder.itemView;
    }

    private static boolean showsFails(ChatActivity chat) {
        View row = row(chat, 0);
        return "Fails".equals(text(row, R.id.time)) && shows(row, R.id.icon_fails);
    }

    private static boolean shows(View row, int id) {
        View view = row.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static RecyclerView chatRows() {
        return FragmentsChats.fragmentsChats.getView().findViewById(R.id.recycler_view);
    }

    private static View chatRow(int position) {
        return chatRows().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        View textView = view.findViewById(id);
        return textView instanceof TextView ? ((TextView) textView).getText().toString() : null;
    }

    private static void clickYes() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> !dialog.isShowing());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) ApplicationClass.mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The text of the posted notification with this title, or null. */
    private static String notified(String title) {
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))
                return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return null;
    }

    /** A small PNG written to the cache folder, as a file: Uri. */
    private static Uri png(String name) throws Exception {
        File file = new File(ApplicationClass.mainContext.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
