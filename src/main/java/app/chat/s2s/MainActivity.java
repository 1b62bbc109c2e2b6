/*
 * Hosts a three-page ViewPager with the users, chats and profile fragments, and while resumed
 * polls NotificationList every 2 seconds to show or hide the requests dot. A picked picture for
 * request codes 110 to 113 goes to updateProfilePic, which compresses it, shows it in
 * FragmentMyProfile and uploads the full image and then its thumbnail. When both uploads succeed,
 * saveProfilePic stores the URLs in UserInfo, marks the slot unsynced and calls the matching
 * update_my_profile_pic_* method. onStop clears isActivityRunning and saves all data.
 */
package app.chat.s2s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.fragments.FragmentMyProfile;
import app.chat.s2s.fragments.FragmentUsers;
import app.chat.s2s.fragments.FragmentsChats;
import app.chat.s2s.fragments.NotificationFragment;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.UserProfile;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The main screen: the users, chats and profile tabs, and the chat requests button in the toolbar.
 * FragmentMyProfile opens the gallery with this activity, so its picture results (request codes
 * 110 main, 111 to 113 the other slots) and permission answers come back here.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * True between onStart and onStop; the push service saves the data itself when neither this
     * nor ChatActivity runs.
     */
    public static boolean isActivityRunning = false;
    /**
     * The order gives the page positions that getItem maps to fragments: 0 users, 1 chats, 2
     * profile.
     */
    private static final String[] TAB_TITLES = {"Users", "Chats", "Profile"};
    final String TAG = "MainActivity";
    Activity activity;
    Context context;
    Toolbar toolbar;
    TabLayout tab_layout;
    ViewPager view_pager;
    View notification_button, notification_dot;
    /**
     * Created in initializeView on the main thread, so notificationChecker runs where it may touch
     * the dot view.
     */
    Handler handler;

    /**
     * A chat request may arrive while this screen shows, so the mark is checked every 2 seconds.
     */
    private final Runnable notificationChecker = new Runnable() {
        @Override
        public void run() {
            notification_dot.setVisibility(NotificationList.getInstance().isHasNewNotification() ? View.VISIBLE : View.GONE);
            // Reschedules itself; the loop runs until onPause removes it.
            handler.postDelayed(this, 2 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        context = this;
        AllFunctions.startCrashHandler(activity);

        initializeView();
        setSupportActionBar(toolbar);
        initializeListener();
        setDataToView();

        // Sent by a chat request notification (AllFunctions.otherNotification through AppActivity)
        if (savedInstanceState == null && "notification".equals(getIntent().getStringExtra("which_activity"))) {
            // Skipped when savedInstanceState is non-null, so recreating the activity, for example
            // on rotation, does not open the requests screen again.
            startActivity(new Intent(activity, NotificationFragment.class));
        }
    }

    private void initializeView() {
        toolbar = findViewById(R.id.toolbar);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        notification_button = findViewById(R.id.notification_button);
        notification_dot = findViewById(R.id.notification_dot);
        handler = new Handler();
    }

    private void initializeListener() {
        notification_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, NotificationFragment.class));
            }
        });
    }

    private void setDataToView() {
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each call builds a new fragment; any position other than 0 or 1 gives the
                // profile fragment.
                if (position == 0) {
                    return new FragmentUsers();
                } else if (position == 1) {
                    return new FragmentsChats();
                }
                return new FragmentMyProfile();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        // All three tabs stay created, so the profile tab is there when a picture comes back.
        view_pager.setOffscreenPageLimit(2);
        tab_layout.setupWithViewPager(view_pager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks at once, then every 2 seconds while the screen is resumed.
        handler.post(notificationChecker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops polling off screen and keeps the next onResume from starting
        // a second loop.
        handler.removeCallbacks(notificationChecker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        // Saved on every stop, because the push service saves the data itself only when neither
        // screen runs.
        AllFunctions.saveAllData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the four picture slots are handled, and cancelled or empty picks are ignored.
        if (requestCode >= 110 && requestCode <= 113 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            updateProfilePic(requestCode, data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user grants the permission asked for slot 112, the gallery opens with 112 and the
        // pick comes back to onActivityResult as 112.
        if (requestCode >= 110 && requestCode <= 113 && grantResults.length > 0 && AllFunctions.checkPermissionGranted(grantResults)) {
            AllFunctions.openGallary(activity, requestCode);
        }
    }

    /**
     * Shows the picked picture in its slot at once, then uploads it and its thumbnail; the two
     * URLs go to the slot's lists when both uploads have finished.
     */
    private void updateProfilePic(final int request_code, Uri uri) {
        try {
            File file = AllFunctions.getCompressedImageFile(context, new File(AllFunctions.getRealPathFromURI(context, uri)));
            // The decoded bitmap goes to every FragmentMyProfile the manager holds, and the slot
            // is chosen by request_code.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentMyProfile) {
                    ((FragmentMyProfile) fragment).setProfilePic(BitmapFactory.decodeFile(file.getPath()), request_code);
                }
            }
            // The main slot is marked as having a picture before the upload has finished.
            if (request_code == 110) {
                FacebookLoginResult.getInstance().setHasProfilePic(true);
                FacebookLoginResult.getInstance().saveData();
            }

            final byte[] bytes = AllFunctions.getByteArrayOfFile(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The thumbnail is encoded as JPEG at quality 100 into memory, while the full image
            // uses the compressed file's bytes.
            AllFunctions.getThumbNail(file.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            final byte[] thumb_bytes = outputStream.toByteArray();

            // For uid "u1", slot 111 and millis 1000, the files are "u1_111_1000.jpg" and
            // "u1_111_1000_t.jpg".
            final String name = UserProfile.getInstance().getUID() + "_" + request_code + "_" + System.currentTimeMillis();
            AllFunctions.uploadImage(name + ".jpg", bytes, new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (!task.isSuccessful()) {
                        AllFunctions.showError(context, "Unable to upload picture", "Error:- 3043");
                        return;
                    }
                    final String url = task.getResult().toString();
                    // The thumbnail is uploaded only after the full image succeeds, so if either
                    // upload fails nothing reaches UserInfo.
                    AllFunctions.uploadImage(name + "_t.jpg", thumb_bytes, new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                saveProfilePic(request_code, url, task.getResult().toString());
                            } else {
                                AllFunctions.showError(context, "Unable to upload picture", "Error:- 3043");
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            AllFunctions.showLog(TAG, "Error: " + e.getMessage());
            AllFunctions.showError(context, "Unable to set profile pic", "Error:- 3042");
        }
    }

    /**
     * The slot's server flag stays false until update_my_profile_pic_* gets STATUS "0".
     */
    private void saveProfilePic(int request_code, String url, String thumb_url) {
        UserInfo userInfo = UserInfo.getInstance();
        // Each slot appends both URLs, saves, clears that slot's server flag, and then asks the
        // server to update it.
        switch (request_code) {
            case 110:
                userInfo.addPpm(url);
                userInfo.addPpmt(thumb_url);
                userInfo.saveData();
                SharedPreference.isProfile_pic_main_updated_with_server(activity, false);
                AllFunctions.update_my_profile_pic_main(activity);
                break;
            case 111:
                userInfo.addPp1(url);
                userInfo.addPp1t(thumb_url);
                userInfo.saveData();
                SharedPreference.isProfile_pic_1_updated_with_server(activity, false);
                AllFunctions.update_my_profile_pic_1(activity);
                break;
            case 112:
                userInfo.addPp2(url);
                userInfo.addPp2t(thumb_url);
                userInfo.saveData();
                SharedPreference.isProfile_pic_2_updated_with_server(activity, false);
                AllFunctions.update_my_profile_pic_2(activity);
                break;
            case 113:
                userInfo.addPp3(url);
                userInfo.addPp3t(thumb_url);
                userInfo.saveData();
                SharedPreference.isProfile_pic_3_updated_with_server(activity, false);
                AllFunctions.update_my_profile_pic_3(activity);
                break;
            // updateProfilePic is only reached with codes 110 to 113, so no other code arrives
            // here.
            default:
                break;
        }
    }
}
