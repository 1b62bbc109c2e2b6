/*
 * Shows another user's profile. The friend's uid comes in as an intent extra, and onCreate looks
 * up two cached records from singletons: the summary (UpdateMe: name, gender, dob, last update,
 * verification flag) and the picture URLs (UserInfo). onStart draws both into the views. When
 * there is a connection, onCreate also calls AllFunctions.getFriendProfile with this activity; the
 * public setUserInfo can then swap in a new UserInfo and redraw. Tapping a picture opens
 * ImageClass with the full-size image. The send button opens ChatActivity and finishes this
 * screen. The block button toggles the friend in BlockUserList after a confirmation dialog.
 */
package app.chat.s2s.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.ChatActivity;
import app.chat.s2s.ImageClass;
import app.chat.s2s.R;
import app.chat.s2s.UserInfo;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.singleton.BlockUserList;
import app.chat.s2s.singleton.OtherUserInfo;
import app.chat.s2s.singleton.OtherUserList;
import app.chat.s2s.singleton.UserProfile;

public class FragmentOtherUserProfile extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra key used both by getIntent to store the friend's uid and by onCreate to read it back,
     * so both sides must use this constant.
     */
    public static final String KEY_FRIEND_UID = "app.chat.s2s.fragments.KEY_FRIEND_UID";
    Activity activity;
    Context context;
    Toolbar toolbar;
    Button button_send_message;
    TextView tvToolbarTitle, tvToolbarSubTitle;
    TextView button_try_again, name, gender, dob;
    ImageView other_pic_1, other_pic_2, other_pic_3, profile_pic;
    RelativeLayout main_layout, fragment_loading_screen, fragment_no_internet;
    /**
     * friendId stays null when onCreate finds no extras bundle, because the resulting exception is
     * caught and only printed.
     */
    String myUID = null, friendId = null;
    /**
     * Picture URLs for the friend; when null, setDataToView shows the placeholder and every
     * picture tap reports that the image is not available.
     */
    UserInfo userInfo = null;
    /**
     * Cached summary for the friend; when null, the name, gender and dob views keep their layout
     * values and both verification badges are hidden.
     */
    UpdateMe updateMeInShort;
    TextView view_verified, view_not_verified;
    private ImageView toolbar_back_button;
    private TextView btn_block;

    /**
     * Builds the only intent shape onCreate understands: this activity class plus the friend's uid
     * under KEY_FRIEND_UID.
     */
    public static Intent getIntent(Context context, String friendId) {
        Intent intent = new Intent(context,
                FragmentOtherUserProfile.class);
        intent.putExtra(KEY_FRIEND_UID, friendId);

        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Block screenshots and screen recording of this profile
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        activity = this;
        context = this;
        AllFunctions.startCrashHandler(activity);

        Bundle bundle = getIntent().getExtras();
        AllFunctions.changeStatusBarColor(activity, getString(R.string.color_primary_dark_string));
        // The layout must be set before initializeView, because every findViewById there returns
        // null until the layout is inflated.
        setContentView(R.layout.fragment_other_user_profile);

        initializeView();
        initializeListener();

        // setSupportActionBar needs the toolbar, so it can only run after initializeView has found
        // it.
        setSupportActionBar(toolbar);
        try {
            // A missing extra gives the default "" as uid, while a missing bundle throws
            // NullPointerException, which is caught and leaves friendId null.
            friendId = bundle.getString(KEY_FRIEND_UID, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both lookups read cached singleton data, so the screen can render before any network
        // answer; the code below treats a null from either as nothing cached.
        updateMeInShort = OtherUserList.getInstance().getObject(friendId);
        userInfo = OtherUserInfo.getObject(friendId);
        myUID = UserProfile.getInstance().getUID();

        // Only the fresh fetch depends on connectivity; offline, this just shows a toast, and
        // onStart then switches to the no-internet layout.
        if (AllFunctions.checkConnection(context)) {
            AllFunctions.getFriendProfile(activity, friendId, null, this);
        } else {
            AllFunctions.showMessage(getString(R.string.text_no_internet_connection));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rendering runs here rather than in onCreate, so it repeats each time the screen becomes
        // visible; the connectivity check below can only switch to the no-internet layout, never
        // back to the main one.
        setDataToView();
        showVerifiedStatus();

        if (!AllFunctions.checkConnection(context)) {
            showNoInternetLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initializeView() {
        toolbar = findViewById(R.id.toolbar_registration);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarSubTitle = findViewById(R.id.toolbar_sub_title);
        btn_block = findViewById(R.id.btn_block);
        toolbar_back_button = findViewById(R.id.toolbar_back_button);
        name = findViewById(R.id.name);
        gender = findViewById(R.id.gender);
        dob = findViewById(R.id.dob);
        profile_pic = findViewById(R.id.profile_pic);
        other_pic_1 = findViewById(R.id.other_pic_1);
        other_pic_2 = findViewById(R.id.other_pic_2);
        other_pic_3 = findViewById(R.id.other_pic_3);
        button_send_message = findViewById(R.id.button_send_message);
        main_layout = findViewById(R.id.main_layout);
        fragment_loading_screen = findViewById(R.id.fragment_loading_screen);
        fragment_no_internet = findViewById(R.id.fragment_no_internet);
        // The retry button is found inside the no-internet layout and hidden, so that layout
        // offers no retry action on this screen.
        button_try_again = fragment_no_internet.findViewById(R.id.button_try_again);
        button_try_again.setVisibility(View.GONE);

        view_not_verified = findViewById(R.id.view_not_verified);
        view_verified = findViewById(R.id.view_verified);
    }

    private void initializeListener() {
        profile_pic.setOnClickListener(this);
        other_pic_1.setOnClickListener(this);
        other_pic_2.setOnClickListener(this);
        other_pic_3.setOnClickListener(this);
        button_send_message.setOnClickListener(this);

        btn_block.setOnClickListener(this);
        toolbar_back_button.setOnClickListener(this);
    }

    private void setDataToView() {
        if (updateMeInShort != null) {
            tvToolbarTitle.setText(updateMeInShort.getName());
            tvToolbarSubTitle.setText("Last updated - " + AllFunctions.getFormattedTime(updateMeInShort.getLast_time()));

            name.setText(updateMeInShort.getName());
            // Gender is shown through firstLetterCaps, while the name and dob are shown as stored.
            gender.setText(AllFunctions.firstLetterCaps(updateMeInShort.getGender()));
            dob.setText(updateMeInShort.getDob());
        }
        try {
            // The main picture falls back in order: thumbnail URL (getPpmtImage), then full image
            // (getPpmImage), then the bundled placeholder; a null userInfo also gives the
            // placeholder.
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.getPpmtImage())) {
                    AllFunctions.loadImage(context, userInfo.getPpmtImage(), profile_pic);
                } else if (!TextUtils.isEmpty(userInfo.getPpmImage())) {
                    AllFunctions.loadImage(context, userInfo.getPpmImage(), profile_pic);
                } else {
                    profile_pic.setImageResource(R.drawable.place_holder);
                }
            } else {
                profile_pic.setImageResource(R.drawable.place_holder);
            }
        } catch (Exception e) {

        }
        // Each extra picture has its own try block, so a null userInfo (NullPointerException on
        // the getter) or a failing load skips only that picture; an empty thumbnail URL leaves the
        // view as the layout set it.
        try {
            if (!TextUtils.isEmpty(userInfo.getPp1tImage())) {
                AllFunctions.loadImage(context, userInfo.getPp1tImage(), other_pic_1);
            }
        } catch (Exception e) {
        }

        try {
            if (!TextUtils.isEmpty(userInfo.getPp2tImage())) {
                AllFunctions.loadImage(context, userInfo.getPp2tImage(), other_pic_2);
            }
        } catch (Exception e) {
        }

        try {
            if (!TextUtils.isEmpty(userInfo.getPp3tImage())) {
                AllFunctions.loadImage(context, userInfo.getPp3tImage(), other_pic_3);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // One ImageClass intent is built up front; whichever picture case fires adds the full-size
        // URL under the IMAGE_STRING extra and starts it.
        Intent i = new Intent(this, ImageClass.class);
        switch (v.getId()) {
            case R.id.toolbar_back_button:
                onBackPressed();
                break;
            case R.id.btn_block:
                showBlockUserPopup(friendId, updateMeInShort == null ? null : updateMeInShort.getName());
                break;
            case R.id.button_send_message:
                // The chat screen gets the uid, the name and two picture URLs; without a cached
                // UserInfo, the summary's profile_pic is passed as the thumbnail and the full
                // image is an empty string. Without a cached summary the name and that thumbnail
                // are empty strings too.
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("app.chat.s2s.friend.uid", friendId);
                intent.putExtra("app.chat.s2s.friend.NAME", updateMeInShort == null ? "" : updateMeInShort.getName());
                if (userInfo == null) {
                    intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN_THUMBNAIL", updateMeInShort == null ? "" : updateMeInShort.getProfile_pic());
                    intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN", "");
                } else {
                    intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN_THUMBNAIL", userInfo.getPpmtImage());
                    intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN", userInfo.getPpmImage());
                }
                startActivity(intent);
                // finish() takes this profile off the back stack, so going back from the chat does
                // not return here.
                finish();
                break;

            case R.id.profile_pic:
                if (userInfo == null) {
                    AllFunctions.showMessage("Image not available");
                    break;
                }
                // Taps open the full-size URL (getPpmImage, getPp1Image and so on), while
                // setDataToView showed the thumbnails; an empty URL gives a toast instead.
                if (!TextUtils.isEmpty(userInfo.getPpmImage())) {
                    i.putExtra("app.chat.letschat.IMAGE_STRING", userInfo.getPpmImage());
                    startActivity(i);
                } else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            case R.id.other_pic_1:
                if (userInfo == null) {
                    AllFunctions.showMessage("Image not available");
                    break;
                }
                if (!TextUtils.isEmpty(userInfo.getPp1Image())) {
                    i.putExtra("app.chat.letschat.IMAGE_STRING", userInfo.getPp1Image());
                    startActivity(i);
                } else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            case R.id.other_pic_2:
                if (userInfo == null) {
                    AllFunctions.showMessage("Image not available");
                    break;
                }
                if (!TextUtils.isEmpty(userInfo.getPp2Image())) {
                    i.putExtra("app.chat.letschat.IMAGE_STRING", userInfo.getPp2Image());
                    startActivity(i);
                } else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            case R.id.other_pic_3:
                if (userInfo == null) {
                    AllFunctions.showMessage("Image not available");
                    break;
                }
                if (!TextUtils.isEmpty(userInfo.getPp3Image())) {
                    i.putExtra("app.chat.letschat.IMAGE_STRING", userInfo.getPp3Image());
                    startActivity(i);
                } else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity; the toolbar back button and the home menu item take the
        // same route.
        finish();
    }

    private void showBlockUserPopup(String user_id, String userName) {
        // The dialog texts use getWordsFromSentence(userName, 1) for the displayed name.
        String name = AllFunctions.getWordsFromSentence(userName, 1);
        String title;
        String message;
        // Title and message are chosen from the block state at the moment the dialog opens.
        if (BlockUserList.getInstance().isBlocked(user_id)) {
            title = "Unblock " + name;
            message = "If you Unblock " + name + ", " + name + " will able to send you message." +
                    " You can block " + name + " any time. To Unblock press Yes";
        } else {
            title = "Block " + name;
            message = "If you block " + name + ", " + name + " will not able to send you any message." +
                    " You can un-block " + name + " any time. To block press Yes";
        }


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The state is read again when Yes is pressed, so the action follows the
                        // current list even if it changed while the dialog was open; a success
                        // toast appears only when addToList or removeFromList returns true.
                        if (BlockUserList.getInstance().isBlocked(user_id)) {
                            if (BlockUserList.getInstance().removeFromList(user_id)) {
                                AllFunctions.showMessage("Unblocked successfully");
                            }
                        } else {
                            if (BlockUserList.getInstance().addToList(user_id)) {
                                AllFunctions.showMessage("Blocked successfully");
                            }
                        }
                        // Runs after either branch, so the button label follows the list even when
                        // the change reported false.
                        updateBlockButtonText();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        alertDialogBuilder.show();
    }

    private void updateBlockButtonText() {
        // Sets the block button's text from the current list; within this class it is called only
        // after the dialog, so until then the label is the layout's own text.
        if (BlockUserList.getInstance().isBlocked(friendId)) {
            btn_block.setText("Unblock");

        } else {
            btn_block.setText("Block");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Each of the three layout helpers makes exactly one of main, loading and no-internet visible
     * and hides the other two.
     */
    private void showMainLayout() {
        main_layout.setVisibility(View.VISIBLE);
        fragment_loading_screen.setVisibility(View.GONE);
        fragment_no_internet.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        main_layout.setVisibility(View.GONE);
        fragment_loading_screen.setVisibility(View.VISIBLE);
        fragment_no_internet.setVisibility(View.GONE);
    }

    private void showNoInternetLayout() {
        main_layout.setVisibility(View.GONE);
        fragment_loading_screen.setVisibility(View.GONE);
        fragment_no_internet.setVisibility(View.VISIBLE);
    }

    private void showVerifiedStatus() {
        // Badges show only when a summary exists and its profile_pic is non-blank after trim. Then
        // is_verified equal to "1" shows the verified badge and any other value the not-verified
        // one. A profile_pic of "  " hides both.
        if (updateMeInShort == null) {
            view_verified.setVisibility(View.GONE);
            view_not_verified.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(updateMeInShort.getProfile_pic().trim())) {
            if (updateMeInShort.getIs_verified().equals("1")) {
                view_verified.setVisibility(View.VISIBLE);
                view_not_verified.setVisibility(View.GONE);
            } else {
                view_verified.setVisibility(View.GONE);
                view_not_verified.setVisibility(View.VISIBLE);
            }

        } else {
            view_verified.setVisibility(View.GONE);
            view_not_verified.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces userInfo (the picture URLs), not updateMeInShort, then runs both renderers again so
     * the pictures and badges match the new object.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        setDataToView();
        showVerifiedStatus();
    }
}
