/*
 * Checks state the app keeps outside any one screen. Data saved by AllFunctions.saveAllData is
 * read back after a simulated restart. UpdateMe's natural order is by last_time. NotificationList
 * keeps one chat request per user. ImageLoader shows a placeholder until a picture arrives.
 */
package app.chat.s2s;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.dataModel.Message;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.UserMessages;
import app.chat.s2s.utils.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own state: what survives a restart, the users' order, chat requests, pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class StateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void profileRequestsAndMessagesSurviveRestart() throws Exception {
        FacebookLoginResult fb = FacebookLoginResult.getInstance();
        fb.setId("1700000000001");
        fb.setName("Asha");
        fb.setHasVerifiedProfilePic(true);
        NotificationList.getInstance().addToChatRequest(request("1700000000002", "5"));
        UserMessages.addMessageToFirst("1700000000002", new Message("1700000000002", "Ravi", "hi", "5", 2, 1));
        // what MainActivity saves when it stops
        AllFunctions.saveAllData();

        // freshStart nulls every singleton's instance field, so the getInstance calls below build
        // new objects and can only hold these values if they were read back from what saveAllData
        // stored.
        TestSupport.freshStart();

        fb = FacebookLoginResult.getInstance();
        assertEquals("1700000000001", fb.getId());
        assertEquals("Asha", fb.getName());
        assertTrue(fb.isHasVerifiedProfilePic());
        NotificationList requests = NotificationList.getInstance();
        assertEquals("1700000000002", requests.getChatRequestBeans().get(0).getUser_id());
        // The new-notification flag raised by addToChatRequest is still set after the restart.
        assertTrue(requests.isHasNewNotification());
        assertEquals("hi", UserMessages.getObject("1700000000002").get(0).getMessage());
    }

    @Test
    public void usersSortMostRecentlyActiveFirst() {
        // User b has no last_time at all, to show where a missing time sorts.
        List<UpdateMe> users = new Gson().fromJson("[{user_id:'a',last_time:'100'},{user_id:'b'},"
                + "{user_id:'c',last_time:'1700000000000'},{user_id:'d',last_time:'900'}]",
                new TypeToken<List<UpdateMe>>() { }.getType());
        Collections.sort(users);
        StringBuilder order = new StringBuilder();
        for (UpdateMe user : users) {
            order.append(user.getUser_id());
        }
        // Newest first, compared as numbers: c (1700000000000) > d (900) > a (100), then b with no
        // time last. A text comparison would put d's "900" before c's "1700000000000", so "cdab"
        // proves the order is numeric.
        assertEquals("cdab", order.toString());
    }

    @Test
    public void secondRequestFromSameUserReplacesFirst() {
        NotificationList requests = NotificationList.getInstance();
        requests.addToChatRequest(request("1", "10"));
        requests.addToChatRequest(request("2", "20"));
        // Clearing the flag here lets the last assertion show that the repeated request raises it
        // again.
        requests.setHasNewNotification(false);
        requests.addToChatRequest(request("1", "30"));
        assertEquals(2, requests.getChatRequestBeans().size());
        // The second request from user 1 replaced the first, size stays 2, and it moved to the
        // front with its time "30", pushing user 2 to index 1.
        assertEquals("30", requests.getChatRequestBeans().get(0).getUnix_time());
        assertEquals("2", requests.getChatRequestBeans().get(1).getUser_id());
        assertTrue(requests.isHasNewNotification());
    }

    @Test
    public void imageLoaderShowsPictureAndKeepsPlaceholderOnFailure() throws Exception {
        File png = TestSupport.png(7, 5);
        final ImageView good = new ImageView(RuntimeEnvironment.getApplication());
        ImageView bad = new ImageView(RuntimeEnvironment.getApplication());
        // This load is meant to fail, so bad should end up still showing the placeholder.
        new ImageLoader(good.getContext()).DisplayImage(TestSupport.SERVER + "images/none.png", bad, R.drawable.place_holder);
        new ImageLoader(good.getContext()).DisplayImage(png.toURI().toString(), good, R.drawable.place_holder);
        // The placeholder is checked right after the call returns, so DisplayImage has set it
        // before the picture is ready.
        assertEquals(R.drawable.place_holder, shadowOf(good.getDrawable()).getCreatedFromResId());

        // The picture arrives later, so the main looper is run repeatedly until good shows the
        // 7-pixel-wide bitmap from the file.
        TestSupport.idleUntil(() -> good.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) good.getDrawable()).getBitmap().getWidth() == 7);
        // The pause gives the failing load time to finish, and the extra idle runs anything it
        // posted before bad is checked.
        Thread.sleep(500);
        TestSupport.idleUntil(() -> true);
        // A picture set on the view would be a new drawable, not the one made from the placeholder
        assertEquals(R.drawable.place_holder, shadowOf(bad.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds a chat request for one user at one time; the name is derived from the id.
     */
    private static NotificationList.ChatRequestBean request(String userId, String time) {
        NotificationList.ChatRequestBean bean = new NotificationList.ChatRequestBean();
        bean.setUser_id(userId);
        bean.setName("User " + userId);
        bean.setUnix_time(time);
        return bean;
    }
}
