/*
 * Exercises chat behaviour under Robolectric against the stub server. Each test starts fresh and
 * signs in through signIn, which creates the friend and stores the server's users list. The tests
 * then drive ChatActivity, the chats fragment in MainActivity or the token service through clicks
 * and delivered pushes. State flows through app singletons such as UserMessages, UserChatLists,
 * NotificationList and BlockUserList and through SharedPreference, which the assertions read
 * directly. The fields set by signIn carry both users' auth and user ids between helpers, and
 * asynchronous work is awaited by polling conditions with TestSupport.idleUntil.
 */
package app.chat.s2s;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;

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

import com.android.volley.NetworkDispatcher;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static app.chat.s2s.TestSupport.clickYes;
import static app.chat.s2s.TestSupport.notifications;
import static app.chat.s2s.TestSupport.png;
import static app.chat.s2s.TestSupport.sendNoti;
import static app.chat.s2s.TestSupport.started;
import static app.chat.s2s.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen, the chats list, receiving pushes and the token refresh, for a signed-in user
 * ("Ann Lee") and a friend ("Sam Jones") on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Set only by signIn; the auth ids are passed to sendNoti as the sender, while the user ids
     * key stored messages and chat entries and name the push recipient.
     */
    private String myAuth, myId, friendAuth, friendId;

    @Before
    public void setUp() throws Exception {
        // Exact counts asserted below, such as three stored messages or two chat rows, rely on
        // each test beginning from this fresh start.
        TestSupport.freshStart();
    }

    @Test
    public void chatSendsTextsAndPictureAndDeletesOne() throws Exception {
        // Counts live Volley NetworkDispatcher threads before this test's requests, so the final
        // check measures only the threads the test adds.
        long dispatchers = dispatchers();
        signIn();
        ActivityController<ChatActivity> controller = openChat(friendId, "Sam Jones");
        ChatActivity chat = controller.get();
        send(chat, "hello there");
        send(chat, "how are you");
        chat.findViewById(R.id.button_send_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Answers the image picker with an 8 by 8 PNG file URI, as a gallery pick would return it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(8, 8))));

        // Position 0 is the newest message (the picture), so the success icon is checked on
        // position 1, the text sent just before it; all three must be stored with status 1 first.
        TestSupport.idleUntil(() -> messages(friendId).size() == 3 && messages(friendId).stream().allMatch(m -> m.getStatus() == 1)
                && shows(row(chat, 1), R.id.icon_success));
        // Stored locally the picture has view type 4, while its push, checked below, carries 5.
        Message picture = messages(friendId).get(0);
        assertEquals(4, picture.getViewType());
        assertEquals(3, chat.sent_message_count);
        JSONArray pushes = TestSupport.getJson("pushes?user_id=" + friendId).getJSONArray("LIST");
        Set<String> sent = new HashSet<>();
        // Every push to the friend must name me as sender; collecting viewType:message pairs into
        // a set makes the check independent of the order in which the three requests reached the
        // server.
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            assertEquals(myId, push.getString("uid"));
            assertEquals(FacebookLoginResult.getInstance().getName(), push.getString("name"));
            sent.add(push.getString("viewType") + ":" + push.getString("message"));
        }
        // The picture's push text is the same string the stored message holds.
        assertEquals(new HashSet<>(Arrays.asList("2:hello there", "2:how are you", "5:" + picture.getMessage())), sent);
        assertEquals("Image sent", chatEntry(friendId).getLast_message());

        // A long press on the newest message (the picture) and "Yes" delete it; the chat list follows
        row(chat, 0).performLongClick();
        clickYes();
        // With the picture gone, "how are you" becomes the newest, and the chat list's last
        // message falls back to it with the "You: " prefix.
        TestSupport.idleUntil(() -> messages(friendId).size() == 2);
        assertEquals("how are you", messages(friendId).get(0).getMessage());
        assertEquals("You: how are you", chatEntry(friendId).getLast_message());
        // Stopping saves the conversation and the chat list
        controller.pause().stop();
        // Read back from SharedPreference rather than the singletons, to show that stopping wrote
        // them.
        assertEquals(2, SharedPreference.messages(friendId).size());
        assertEquals("You: how are you", SharedPreference.chatLists().get(0).getLast_message());
        // All the calls share one request queue and its four dispatcher threads
        assertTrue(dispatchers() - dispatchers <= 4);
    }

    @Test
    public void sendRefusedOrUnreachableShowsFails() throws Exception {
        signIn();
        // An unknown recipient: the server answers STATUS "4"
        ChatActivity refused = openChat("42", "Nobody").get();
        send(refused, "anyone there");
        // Status 2, together with the "Fails" time text and the fail icon, is what a refused send
        // must show.
        TestSupport.idleUntil(() -> messages("42").get(0).getStatus() == 2 && showsFails(refused));

        // Pointing the static server address at a closed port makes the next send fail to connect
        // instead of being refused; it stays changed for the rest of this test.
        Constants.SERVERIPADDRESS = TestSupport.CLOSED_PORT;
        ChatActivity unreachable = openChat(friendId, "Sam Jones").get();
        send(unreachable, "hello there");
        TestSupport.idleUntil(() -> messages(friendId).get(0).getStatus() == 2 && showsFails(unreachable));
    }

    @Test
    public void chatsListShowsNewestFirstOpensDeletesAndRefreshes() throws Exception {
        // Kim is created before signIn so that the users list signIn stores includes her.
        String[] kim = user("Kim Park");
        signIn();
        long now = System.currentTimeMillis();
        // The two times give different formats: the month-old row is expected as a dd/MM/yyyy
        // date, the minute-old one as getFormattedTime renders it.
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        keepSentMessage(friendId, "see you", monthAgo.getTimeInMillis());
        keepSentMessage(kim[1], "hi Kim", now - 60000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // FragmentsChats exposes its live instance statically; the wait covers both the fragment
        // being created and its list binding two rows.
        TestSupport.idleUntil(() -> FragmentsChats.fragmentsChats != null && chatRows().getChildCount() == 2);
        // Kim's chat is newer, so it is row 0 although Sam's message was stored first.
        assertEquals("Kim Park", text(chatRow(0), R.id.user_name));
        assertEquals("You: hi Kim", text(chatRow(0), R.id.user_last_message));
        assertEquals(AllFunctions.getFormattedTime(String.valueOf(now - 60000)), text(chatRow(0), R.id.user_last_msg_time));
        assertEquals("Sam Jones", text(chatRow(1), R.id.user_name));
        assertEquals(DateFormat.format("dd/MM/yyyy", monthAgo).toString(), text(chatRow(1), R.id.user_last_msg_time));

        // The friend answers: after the push the list reorders by itself
        sendNoti(friendAuth, myId, "sure thing", 2, 2);
        // The returned count must be 1, the single push just sent.
        assertEquals(1, TestSupport.deliverPushes(myId));
        // Moves the main looper's clock on three seconds so delayed work posted on it, such as the
        // list's refresh check, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.idleUntil(() -> "Sam: sure thing".equals(text(chatRow(0), R.id.user_last_message)));

        // A tap opens that chat
        chatRow(0).performClick();
        // After the reorder row 0 is Sam's chat, so the started ChatActivity must carry Sam's id
        // under the same extra openChat uses.
        assertEquals(friendId, started(main, ChatActivity.class).getStringExtra("app.chat.s2s.friend.uid"));

        // A long press and "Yes" delete Kim's chat
        chatRow(1).performLongClick();
        clickYes();
        // Deleting removes both Kim's chat entry and her stored messages.
        TestSupport.idleUntil(() -> chatRows().getChildCount() == 1);
        assertNull(chatEntry(kim[1]));
        assertTrue(messages(kim[1]).isEmpty());

        // Closed, the list's refresh check stops with it
        controller.pause().stop().destroy();
        // Runs everything now due; a next scheduled time of zero then means nothing else is
        // queued, showing destroy removed the repeating refresh check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void receivedMessagesAreStoredNotifiedRequestedOrDropped() throws Exception {
        // Three extra senders, one for each branch below: not in my chats, blocked, and a
        // different push type.
        String[] stranger = user("Lee Chan");
        String[] blocked = user("Max Roe");
        String[] other = user("Eva Diaz");
        signIn();
        // This stored message puts Sam in my chats; without it his push would become a chat
        // request like the stranger's below.
        keepSentMessage(friendId, "hi Sam", System.currentTimeMillis() - 60000);

        // A text from someone in my chats: stored, chat list updated, notified
        sendNoti(friendAuth, myId, "hello there", 2, 2);
        TestSupport.deliverPushes(myId);
        assertEquals("hello there", messages(friendId).get(0).getMessage());
        assertEquals("Sam: hello there", chatEntry(friendId).getLast_message());
        // notified looks the notification up by title, so this checks that the title is the
        // sender's name and the text is the message.
        assertEquals("hello there", notified("Sam Jones"));

        // A picture notifies through SendNotification once its picture is loaded
        notifications().cancelAll();
        // View type 5 with a file URI as the message is the picture case; its notification comes
        // only after the picture loads, hence the wait.
        sendNoti(friendAuth, myId, Uri.fromFile(png(8, 8)).toString(), 5, 2);
        TestSupport.deliverPushes(myId);
        TestSupport.idleUntil(() -> "Image received".equals(notified("Sam Jones")));
        assertEquals("Image received", chatEntry(friendId).getLast_message());

        // With the chat open the chat refreshes instead, and the sent count starts again
        notifications().cancelAll();
        ActivityController<ChatActivity> controller = openChat(friendId, "Sam Jones");
        ChatActivity chat = controller.get();
        // Set by hand to a non-zero count so the reset to 0 on an incoming message can be seen.
        chat.sent_message_count = 2;
        sendNoti(friendAuth, myId, "are you there", 2, 2);
        TestSupport.deliverPushes(myId);
        TestSupport.idleUntil(() -> "are you there".equals(text(row(chat, 0), R.id.message)));
        assertEquals(0, chat.sent_message_count);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // Destroyed so that the chat is no longer open for the pushes that follow.
        controller.pause().stop().destroy();

        // Someone not in my chats: a chat request and its notification
        sendNoti(stranger[0], myId, "hi, new here", 2, 2);
        TestSupport.deliverPushes(myId);
        // The stranger is not in my chats, so the message becomes a chat request and no chat
        // entry.
        assertEquals(stranger[1], NotificationList.getInstance().getChatRequestBeans().get(0).getUser_id());
        assertNull(chatEntry(stranger[1]));
        assertEquals("Lee Chan wanna chat with you", notified("New chat request"));
        // A later message's notification leaves the request's tap opening the chat requests
        sendNoti(friendAuth, myId, "still there?", 2, 2);
        TestSupport.deliverPushes(myId);
        // After Sam's later message is notified, the request's notification must still be found by
        // its title, and its tap intent must still carry which_activity set to "notification".
        assertEquals("notification", shadowOf(notification("New chat request").contentIntent).getSavedIntent()
                .getStringExtra("which_activity"));

        // A blocked sender is dropped
        notifications().cancelAll();
        // Blocked directly on the singleton, before the sender's push arrives.
        BlockUserList.getInstance().addToList(blocked[1]);
        sendNoti(blocked[0], myId, "let me in", 2, 2);
        TestSupport.deliverPushes(myId);
        assertTrue(messages(blocked[1]).isEmpty());
        assertFalse(NotificationList.getInstance().getChatRequestBeans().stream().anyMatch(r -> r.getUser_id().equals(blocked[1])));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Another type: a plain notification with the sender's country
        sendNoti(other[0], myId, "visited you", 2, 5);
        // Only the last sendNoti argument differs from the earlier pushes (5 instead of 2); the
        // expected result is a notification whose text is the sender's country, with nothing
        // stored.
        TestSupport.deliverPushes(myId);
        assertEquals("India", notified("Eva Diaz"));
        assertTrue(messages(other[1]).isEmpty());
    }

    @Test
    public void tokenRefreshStoresAndSendsTheToken() throws Exception {
        signIn();
        // Calls onTokenRefresh directly on the service instance that Robolectric sets up.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SharedPreference.firebaseToken(ApplicationClass.mainContext));
        // The local store is checked at once but the server's user record is polled, because the
        // upload happens asynchronously.
        TestSupport.idleUntil(() -> token.equals(TestSupport.userInfo(myAuth).optString("token")));
    }

    /** Creates the friend, then signs me in with the users list FragmentUsers stores. */
    private void signIn() throws Exception {
        // The friend is created first so that the users list stored below includes Sam.
        String[] friend = user("Sam Jones");
        friendAuth = friend[0];
        friendId = friend[1];
        myId = TestSupport.signIn("Ann Lee", "female");
        myAuth = UserProfile.getInstance().getUID();
        // Fetches the users list as the signed-in user, stores it as FragmentUsers does, then
        // updateList loads it into OtherUserList.
        SharedPreference.user_list(ApplicationClass.mainContext, TestSupport.get("get_users.jsp?gender=&auth_id=" + myAuth));
        OtherUserList.getInstance().updateList();
    }

    /** Another user on the server: {auth_id, user_id}. */
    private static String[] user(String name) throws Exception {
        // A random UUID as the auth id gives a distinct user for each call; createUser returns the
        // server's user id for it.
        String authId = UUID.randomUUID().toString();
        return new String[]{authId, TestSupport.createUser(authId, name, "Male")};
    }

    /** ChatActivity with the extras FragmentOtherUserProfile's "send message" gives it (no pictures). */
    private ActivityController<ChatActivity> openChat(String uid, String name) {
        Intent intent = new Intent(ApplicationClass.mainContext, ChatActivity.class);
        intent.putExtra("app.chat.s2s.friend.uid", uid);
        intent.putExtra("app.chat.s2s.friend.NAME", name);
        // Empty picture extras, so the chat opens with no profile picture to load.
        intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN_THUMBNAIL", "");
        intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN", "");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_text_message)).setText(text);
        chat.findViewById(R.id.button_send).performClick();
    }

    /** A message I sent earlier, kept as ChatActivity keeps one, so the friend is in my chats. */
    private void keepSentMessage(String uid, String text, long time) {
        // The stored message alone does not put the friend in my chats;
        // notifyUserLastMessageChanged updates uid's chat list entry from it.
        UserMessages.addMessageToFirst(uid, new Message(myId, FacebookLoginResult.getInstance().getName(), text,
                String.valueOf(time), 1, 1));
        UserChatLists.getInstance().notifyUserLastMessageChanged(uid);
    }

    private static long dispatchers() {
        // Thread.getAllStackTraces lists only live threads, so dispatchers of a queue that has
        // already stopped are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static List<Message> messages(String uid) {
        return UserMessages.getObject(uid);
    }

    private static ChatList chatEntry(String uid) {
        // Returns null when uid has no entry, which the delete checks rely on.
        return UserChatLists.getInstance().getChatListList().stream().filter(c -> c.getuid().equals(uid)).findFirst().orElse(null);
    }

    /** The chat's row at an adapter position (0 = newest), or an empty view while it is not laid out. */
    private static View row(ChatActivity chat, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) chat.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        // A bare view lets the polling conditions run while the list is not laid out yet; view
        // lookups on it find nothing, so shows reads false.
        return holder == null ? new View(chat) : holder.itemView;
    }

    private static boolean showsFails(ChatActivity chat) {
        View row = row(chat, 0);
        // Both the "Fails" time text and the fail icon must be shown.
        return "Fails".equals(text(row, R.id.time)) && shows(row, R.id.icon_fails);
    }

    private static boolean shows(View row, int id) {
        View view = row.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static RecyclerView chatRows() {
        // Uses the fragment's static instance; the caller must wait until it is non-null.
        return FragmentsChats.fragmentsChats.getView().findViewById(R.id.recycler_view);
    }

    private static View chatRow(int position) {
        // No null check: callers wait until the rows exist, and a position with no bound holder
        // throws here.
        return chatRows().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the posted notification with this title, or null. */
    private static String notified(String title) {
        Notification notification = notification(title);
        // Returns null when no notification has this title; a missing text becomes the string
        // "null" through String.valueOf.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Notification notification(String title) {
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            // Exact title match; the first match in the manager's list is returned.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))
                return notification;
        }
        return null;
    }
}
