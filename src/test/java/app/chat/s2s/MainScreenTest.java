/*
 * Drives the signed-in main screen and the screens it opens, against the stub server under
 * Robolectric. Each test starts fresh and signs in a user. A tap is followed by checking the
 * intent it started, and that activity is then built from the same intent. Lists are read through
 * their adapters, with reflection reaching SwipeRefreshLayout's listener and AdapterUsers' data
 * where no public access exists. Asynchronous loads are awaited with TestSupport.idleUntil
 * conditions, and connectivity is switched with TestSupport.connected.
 */
package app.chat.s2s;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.s2s.adapters.AdapterUsers;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.fragments.FragmentOtherUserProfile;
import app.chat.s2s.fragments.FragmentUsers;
import app.chat.s2s.fragments.NotificationFragment;
import app.chat.s2s.singleton.BlockUserList;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.UserProfile;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static app.chat.s2s.TestSupport.clickYes;
import static app.chat.s2s.TestSupport.connected;
import static app.chat.s2s.TestSupport.fragment;
import static app.chat.s2s.TestSupport.name;
import static app.chat.s2s.TestSupport.notifications;
import static app.chat.s2s.TestSupport.png;
import static app.chat.s2s.TestSupport.sendNoti;
import static app.chat.s2s.TestSupport.signIn;
import static app.chat.s2s.TestSupport.started;
import static app.chat.s2s.TestSupport.text;
import static app.chat.s2s.TestSupport.width;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stub server: main screen, users list, another user's profile, chat requests,
 * ImageClass and WebViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application, used as the context for intents and string lookups.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tabsShowAndChatRequestsOpenFromToolbarAndPushExtra() throws Exception {
        signIn("Tabs", "male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        main.findViewById(R.id.notification_button).performClick();
        started(main, NotificationFragment.class);

        // A chat request notification's extra, as the launcher forwards it (StartTest)
        Intent push = new Intent(app, MainActivity.class).putExtra("which_activity", "notification");
        // The same screen must also open when MainActivity itself is started with which_activity
        // set to "notification".
        started(Robolectric.buildActivity(MainActivity.class, push).setup().get(), NotificationFragment.class);
    }

    @Test
    public void usersListLeavesMeOutNewestFirstRefreshesAndRecoversFromOffline() throws Exception {
        signIn("ListMe", "male");
        // Four users made with TestSupport.name; A's auth id is kept so that A can be updated
        // after the others are created.
        String a = name("A"), b = name("B"), c = name("C"), d = name("D"), aAuth = UUID.randomUUID().toString();
        TestSupport.createUser(aAuth, a, "male");
        for (String user : new String[]{b, c}) {
            // Short sleeps give each user a later creation time than the one before, so B follows
            // A and C follows B.
            Thread.sleep(5);
            TestSupport.createUser(UUID.randomUUID().toString(), user, "male");
        }
        Thread.sleep(5);
        // Updating A last is expected to bring it to the top, so the order checked below is A, C,
        // B.
        TestSupport.get("update_me.jsp?auth_id=" + aAuth);

        // Offline first, so the fragment shows its no-internet view; tapping try again while still
        // offline only shows the toast.
        connected(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentUsers users = fragment(main, FragmentUsers.class);
        RecyclerView list = users.getView().findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> users.getView().findViewById(R.id.fragment_no_internet).isShown());
        TextView tryAgain = users.getView().findViewById(R.id.button_try_again);
        tryAgain.performClick();
        assertEquals(app.getString(R.string.text_no_internet_connection), ShadowToast.getTextOfLatestToast());

        // Back online, the same button loads the list.
        connected(true);
        tryAgain.performClick();
        TestSupport.idleUntil(() -> list.isShown() && list.getAdapter() != null);
        List<String> names = new ArrayList<>(rows(list).keySet());
        assertFalse(names.contains(FacebookLoginResult.getInstance().getName()));
        assertTrue(names.indexOf(a) >= 0 && names.indexOf(a) < names.indexOf(c) && names.indexOf(c) < names.indexOf(b));

        TestSupport.createUser(UUID.randomUUID().toString(), d, "female");
        SwipeRefreshLayout swipe = users.getView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it and
        // calls onRefresh as a pull gesture would; setRefreshing(true) first lets the wait see the
        // fragment turn refreshing off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.idleUntil(() -> !swipe.isRefreshing());
        assertTrue(rows(list).containsKey(d));

        // getUserList reads the users the same way from the database (api_user_list), keyed by auth id
        String e = name("E"), f = name("F");
        // The signed-in user is added to the database as well, so the check below shows
        // getUserList leaves me out even when my record is there.
        FirebaseDatabaseHandler.addNewUser(app, FacebookLoginResult.getInstance(), UserProfile.getInstance().getUID());
        for (String user : new String[]{e, f}) {
            Thread.sleep(5);
            // Each record must be in the database before the next is added, which fixes their
            // order by time.
            FirebaseDatabaseHandler.addNewUser(app, new FacebookLoginResult("1", "Male", "", user, "", "", ""), UUID.randomUUID().toString());
            TestSupport.idleUntil(() -> TestSupport.database().contains(user));
        }
        // F was added after E, so newest first puts F ahead of E.
        users.getUserList(main);
        TestSupport.idleUntil(() -> names(list).contains(f));
        assertFalse(names(list).contains(FacebookLoginResult.getInstance().getName()));
        assertTrue(names(list).indexOf(f) < names(list).indexOf(e));
    }

    /** The names in the users list's data (database records may have no name to show yet). */
    private static List<String> names(RecyclerView list) {
        try {
            // updateMeList is private in AdapterUsers, so it is read by reflection.
            Field data = AdapterUsers.class.getDeclaredField("updateMeList");
            data.setAccessible(true);
            List<String> names = new ArrayList<>();
            for (UpdateMe user : (List<UpdateMe>) data.get(list.getAdapter())) {
                names.add(user.getName());
            }
            return names;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Test
    public void otherUsersProfileShowsPicturesBlocksAndStartsChat() throws Exception {
        signIn("Viewer", "male");
        String cAuth = UUID.randomUUID().toString(), cName = name("Pic");
        String cId = TestSupport.createUser(cAuth, cName, "female");
        // Two files of different sizes, 37 by 23 and 13 by 11, so the shown picture's width tells
        // which URL was loaded.
        String full = Uri.fromFile(png(37, 23)).toString(), thumb = Uri.fromFile(png(13, 11)).toString();
        // Sets C's full and thumbnail picture lists to one-element JSON arrays, URL-encoded into
        // the query.
        TestSupport.get("update_ppm.jsp?ppm=" + TestSupport.enc("[\"" + full + "\"]") + "&ppmt="
                + TestSupport.enc("[\"" + thumb + "\"]") + "&auth_id=" + cAuth);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        RecyclerView list = fragment(main, FragmentUsers.class).getView().findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        // rows binds every row, so C's row is found by name even if it would be off screen.
        rows(list).get(cName).performClick();
        Intent open = started(main, FragmentOtherUserProfile.class);
        assertEquals(cId, open.getStringExtra(FragmentOtherUserProfile.KEY_FRIEND_UID));

        FragmentOtherUserProfile profile = Robolectric.buildActivity(FragmentOtherUserProfile.class, open).setup().get();
        assertEquals(cName, text(profile, R.id.name));
        assertEquals("Female", text(profile, R.id.gender));
        assertEquals("05 Mar 1990", text(profile, R.id.dob));
        assertTrue(text(profile, R.id.toolbar_sub_title).startsWith("Last updated - "));
        ImageView pic = profile.findViewById(R.id.profile_pic);
        // A width of 13 means the thumbnail is shown; tapping it must still open the full-size
        // URL.
        TestSupport.idleUntil(() -> width(pic) == 13);
        pic.performClick();
        assertEquals(full, started(profile, ImageClass.class).getStringExtra("app.chat.letschat.IMAGE_STRING"));
        // A second picture slot with no URL only shows a toast and starts nothing.
        profile.findViewById(R.id.other_pic_1).performClick();
        assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // answerBlockDialog waits for the label the button changes to: "Unblock" after a block,
        // "Block" after an unblock.
        answerBlockDialog(profile, "Unblock");
        assertTrue(BlockUserList.getInstance().isBlocked(cId));
        // The block list is checked in SharedPreference after stopping MainActivity and before
        // unblocking.
        mainController.pause().stop();
        assertTrue(SharedPreference.block_list().toString().contains(cId));
        answerBlockDialog(profile, "Block");
        assertFalse(BlockUserList.getInstance().isBlocked(cId));

        profile.findViewById(R.id.button_send_message).performClick();
        Intent chat = started(profile, ChatActivity.class);
        assertEquals(cId, chat.getStringExtra("app.chat.s2s.friend.uid"));
        assertEquals(cName, chat.getStringExtra("app.chat.s2s.friend.NAME"));
        assertEquals(thumb, chat.getStringExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN_THUMBNAIL"));
        assertEquals(full, chat.getStringExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN"));
        // Starting the chat also finishes the profile screen.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileWithNoListedSummaryBlocksAndStartsChat() throws Exception {
        signIn("Asked", "male");
        String sId = TestSupport.createUser(UUID.randomUUID().toString(), name("Unlisted"), "female");
        // Opened before any users list is loaded, as a chat request's sender can be
        FragmentOtherUserProfile profile = Robolectric.buildActivity(FragmentOtherUserProfile.class,
                FragmentOtherUserProfile.getIntent(app, sId)).setup().get();
        // Blocking and starting a chat must work for a user whose summary no users list ever
        // loaded.
        answerBlockDialog(profile, "Unblock");
        profile.findViewById(R.id.button_send_message).performClick();
        assertEquals(sId, started(profile, ChatActivity.class).getStringExtra("app.chat.s2s.friend.uid"));
    }

    @Test
    public void chatRequestFromStrangerIsListedAndOpeningClearsTheMark() throws Exception {
        String me = signIn("Wanted", "female");
        String sAuth = UUID.randomUUID().toString(), sName = name("Stranger");
        String sId = TestSupport.createUser(sAuth, sName, "male");
        // It comes while the app is closed, before any users list was loaded
        sendNoti(sAuth, me, "hi", 2, 2);
        // One push delivered while no activity is running.
        assertEquals(1, TestSupport.deliverPushes(me));
        ShadowNotificationManager notifications = shadowOf(notifications());
        // The request's notification, looked up by its id, must be posted now and cancelled once
        // the requests screen opens.
        assertNotNull(notifications.getNotification(999999999));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.notification_dot);
        // The toolbar dot marks the unread request.
        assertTrue(dot.isShown());

        main.findViewById(R.id.notification_button).performClick();
        NotificationFragment requests = Robolectric.buildActivity(NotificationFragment.class,
                started(main, NotificationFragment.class)).setup().get();
        // Opening the requests screen clears the new-notification flag and cancels the
        // notification.
        assertFalse(NotificationList.getInstance().isHasNewNotification());
        assertNull(notifications.getNotification(999999999));
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals(sName + " wanna chat with you", text(row, R.id.user_details));
        assertTrue(text(row, R.id.user_last_update_time).length() > 0);
        row.performClick();
        Intent profile = started(requests, FragmentOtherUserProfile.class);
        assertEquals(sId, profile.getStringExtra(FragmentOtherUserProfile.KEY_FRIEND_UID));
        // Two seconds of main-looper time let delayed work run before the dot is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dot.isShown());
    }

    @Test
    public void imageClassShowsHttpAndFilePicturesAndWebViewLoadsItsUrl() throws Exception {
        File png = png(37, 23);
        byte[] bytes = Files.readAllBytes(png.toPath());
        // Serves the same PNG bytes over local HTTP so that the http and file cases expect the
        // same 37-pixel width.
        HttpServer server = TestSupport.serve(bytes);
        String http = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
        // Each URL form opens its own ImageClass; a width of 37 shows that the full picture
        // loaded.
        for (String url : new String[]{http, Uri.fromFile(png).toString()}) {
            ImageClass image = Robolectric.buildActivity(ImageClass.class,
                    new Intent(app, ImageClass.class).putExtra("app.chat.letschat.IMAGE_STRING", url)).setup().get();
            TestSupport.idleUntil(() -> width(image.findViewById(R.id.image_view)) == 37);
            image.findViewById(R.id.button_back).performClick();
            assertTrue(image.isFinishing());
        }
        // Stopped with no delay; the WebView check that follows needs no server.
        server.stop(0);
        String policy = "https://storage.example/policy.html";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", policy)).setup().get();
        // Robolectric's WebView shadow records the loaded URL instead of fetching it.
        assertEquals(policy, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The users list's rows by the names they show, in order, each bound by the list's own adapter. */
    private static Map<String, View> rows(RecyclerView list) throws Exception {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound directly through the adapter instead of read from the
            // RecyclerView, so rows off screen are included too; names may be filled
            // asynchronously, hence the wait below.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        TestSupport.idleUntil(() -> rows.stream().allMatch(row -> text(row, R.id.user_name).length() > 0));
        Map<String, View> byName = new LinkedHashMap<>();
        // LinkedHashMap keeps adapter order, which the order checks use; two rows with the same
        // name would keep only the last.
        rows.forEach(row -> byName.put(text(row, R.id.user_name), row));
        return byName;
    }

    private void answerBlockDialog(FragmentOtherUserProfile profile, String label) throws Exception {
        profile.findViewById(R.id.btn_block).performClick();
        clickYes();
        // The dialog's effect is detected by the button's label changing to the expected one.
        TestSupport.idleUntil(() -> label.equals(text(profile, R.id.btn_block)));
    }
}
