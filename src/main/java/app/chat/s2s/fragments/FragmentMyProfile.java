/*
 * Shows and edits the signed-in user's profile: name, gender, date of birth, four pictures, two
 * notification switches and a verified badge. Once the activity exists, onActivityCreated binds
 * every view, makes this fragment the click listener for each of them, and fills them from the
 * FacebookLoginResult and UserInfo singletons; these steps must run in that order. onClick routes
 * taps to a date picker, gallery picks keyed by request codes 110 to 113, a full-size image
 * viewer, notification toggles held in UserProfile and SharedPreference, and a save that hands
 * gender and date of birth to FirebaseDatabaseHandler. Picked bitmaps come back through
 * setProfilePic, and the static dob field lets the nested date picker write its result.
 */
package app.chat.s2s.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.FirebaseDatabaseHandler;
import app.chat.s2s.ImageClass;
import app.chat.s2s.Permission;
import app.chat.s2s.R;
import app.chat.s2s.SharedPreference;
import app.chat.s2s.UserInfo;
import app.chat.s2s.WebViewActivity;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.singleton.UserProfile;
import app.chat.s2s.utils.FontClass;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One OnClickListener serves every tappable view, and onClick picks the action by view id.
 */
public class FragmentMyProfile extends Fragment implements View.OnClickListener {

    /**
     * Static so that the static DatePickerFragment can write the chosen date into it. Only the
     * most recently initialised profile view is reached this way; its fragment lets it go when
     * destroyed.
     */
    static TextView dob;
    /**
     * These are set in onActivityCreated and are null before it runs, so no helper below may be
     * called earlier.
     */
    Context context;
    Activity activity;
    View mainView;
    TextView name,gender;
    ImageView profile_pic,other_pic_1,other_pic_2,other_pic_3;
    RelativeLayout gender_layout,dob_layout;
    TextView button_save;
    TextView edit_button_profile_pic,edit_button_other_pic_1,edit_button_other_pic_2,edit_button_other_pic_3;
    TextView view_verified, view_not_verified;
    /**
     * The plain pair follows UserProfile's notificationStatus and the _other pair follows
     * otherNotificationStatus. Each switch also has a surrounding layout and a label that toggle
     * the same flag.
     */
    SwitchCompat notification_toggle_switch, notification_toggle_switch_other;
    RelativeLayout notification_toggle_switch_layout, notification_toggle_switch_layout_other;
    TextView text_tab_to_on_notification, text_tab_to_on_notification_other;
    TextView privacy_policy;

    public FragmentMyProfile() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        context = getContext();
        // getView is non-null here because onCreateView has already returned the inflated layout,
        // and every findViewById below depends on it.
        mainView = getView();

        // Order matters: views must be bound before listeners are attached to them, and before
        // setDataToView and updateNotificationButtonStatus write into them.
        initializeView();
        initializeListener();
        setDataToView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the badge picks up a verification state that changed while
        // the screen was hidden.
        showVerifiedStatus();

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
        // The static reference is cleared only when it still points at this fragment's own dob
        // view, so a newer instance that re-assigned it keeps its target.
        if (mainView != null && dob == mainView.findViewById(R.id.dob))
            dob = null;
    }

    private void initializeView(){

        name = mainView.findViewById(R.id.name);
        gender = mainView.findViewById(R.id.gender);
        // Assigning the static field makes this view the target for any date picked later.
        dob = mainView.findViewById(R.id.dob);
        profile_pic = mainView.findViewById(R.id.profile_pic);
        other_pic_1 = mainView.findViewById(R.id.other_pic_1);
        other_pic_2 = mainView.findViewById(R.id.other_pic_2);
        other_pic_3 = mainView.findViewById(R.id.other_pic_3);
        gender_layout = mainView.findViewById(R.id.gender_layout);
        dob_layout = mainView.findViewById(R.id.dob_layout);
        button_save = mainView.findViewById(R.id.button_save);
        edit_button_profile_pic = mainView.findViewById(R.id.edit_button_profile_pic);
        edit_button_other_pic_1 = mainView.findViewById(R.id.edit_button_other_pic_1);
        edit_button_other_pic_2 = mainView.findViewById(R.id.edit_button_other_pic_2);
        edit_button_other_pic_3 = mainView.findViewById(R.id.edit_button_other_pic_3);
        view_not_verified = mainView.findViewById(R.id.view_not_verified);
        view_verified = mainView.findViewById(R.id.view_verified);

        notification_toggle_switch = mainView.findViewById(R.id.notification_toggle_switch);
        notification_toggle_switch.setTypeface(FontClass.AVENIR_NEXT_DEMIBOLD(context));
        notification_toggle_switch_other = mainView.findViewById(R.id.notification_toggle_switch_other);
        notification_toggle_switch_other.setTypeface(FontClass.AVENIR_NEXT_DEMIBOLD(context));
        notification_toggle_switch_layout = mainView.findViewById(R.id.notification_toggle_switch_layout);
        notification_toggle_switch_layout_other = mainView.findViewById(R.id.notification_toggle_switch_layout_other);
        text_tab_to_on_notification = mainView.findViewById(R.id.text_tab_to_on_notification);
        text_tab_to_on_notification_other = mainView.findViewById(R.id.text_tab_to_on_notification_other);

        privacy_policy = mainView.findViewById(R.id.privacy_policy);
    }

    private void initializeListener(){

        profile_pic.setOnClickListener(this);
        other_pic_1.setOnClickListener(this);
        other_pic_2.setOnClickListener(this);
        other_pic_3.setOnClickListener(this);
        gender_layout.setOnClickListener(this);
        dob_layout.setOnClickListener(this);
        button_save.setOnClickListener(this);
        edit_button_profile_pic.setOnClickListener(this);
        edit_button_other_pic_1.setOnClickListener(this);
        edit_button_other_pic_2.setOnClickListener(this);
        edit_button_other_pic_3.setOnClickListener(this);
        text_tab_to_on_notification.setOnClickListener(this);
        text_tab_to_on_notification_other.setOnClickListener(this);
        notification_toggle_switch_layout.setOnClickListener(this);
        notification_toggle_switch.setOnClickListener(this);
        notification_toggle_switch_layout_other.setOnClickListener(this);
        notification_toggle_switch_other.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);
    }

    private void setDataToView(){

        // This runs before the singleton check, so the switches reflect UserProfile even when the
        // login data is missing.
        updateNotificationButtonStatus();

        FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
        if(facebookLoginResult != null) {
            // Name, gender and dob are each written only when non-null, so a missing value keeps
            // whatever the layout shows. An exception here skips the remaining text fields in this
            // block but not the picture loading below.
            try {
                if(facebookLoginResult.getName() != null) {
                    name.setText(facebookLoginResult.getName().toString());
                }
                if(facebookLoginResult.getGender() != null) {
                    gender.setText(AllFunctions.firstLetterCaps(facebookLoginResult.getGender().toString()));
                }
                if(facebookLoginResult.getDate_of_birth() != null) {
                    dob.setText(facebookLoginResult.getDate_of_birth().toString());
                }

            } catch (Exception e) {

            }

            // Each picture slot has its own try, so a failure in one slot still lets the others
            // load, and a null UserInfo instance lands in the catch. Each slot uses the first
            // getter's image when it is non-empty and falls back to the second, passing the gender
            // along to loadImage.
            try {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPpmtImage())) {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPpmtImage(), profile_pic,facebookLoginResult.getGender());
                } else {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPpmImage(), profile_pic,facebookLoginResult.getGender());
                }
            }catch (Exception e){

            }

            try {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPp1tImage())) {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPp1tImage(), other_pic_1,facebookLoginResult.getGender());
                } else {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPp1Image(), other_pic_1,facebookLoginResult.getGender());
                }
            }catch (Exception e){

            }

            try {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPp2tImage())) {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPp2tImage(), other_pic_2,facebookLoginResult.getGender());
                } else {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPp2Image(), other_pic_2,facebookLoginResult.getGender());
                }
            }catch (Exception e){

            }

            try {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPp3tImage())) {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPp3tImage(), other_pic_3,facebookLoginResult.getGender());
                } else {
                    AllFunctions.loadImage(context, UserInfo.getInstance().getPp3Image(), other_pic_3,facebookLoginResult.getGender());
                }
            }catch (Exception e){

            }
        }else {
            // Without login data no field or picture is filled, and only this message appears.
            AllFunctions.showMessage("Unable to update data, Please re-start the app.");
        }
    }

    @Override
    public void onClick(View v) {

        // The intent is built up front but only the four picture-viewing cases below start it.
        Intent intent = new Intent(activity, ImageClass.class);
        FacebookLoginResult.getInstance();

        switch (v.getId()) {

            case R.id.dob_layout:
                // show returns at once, so the save button becomes visible while the picker is
                // still open.
                showDatePickerDialog();
                enableSaveButton();
                break;

            case R.id.button_save:
                // Saving needs a connection. Offline, nothing is written and a message is shown
                // instead.
                if(AllFunctions.checkConnection(context)){

                    saveUserInfo();
                }else {
                    AllFunctions.showMessage(context, getResources().getString(R.string.text_no_internet_connection));
                }
                break;

            case R.id.edit_button_profile_pic:

                AllFunctions.isDebugBuild();
                if (AllFunctions.checkConnection(context)) {
                    // The gallery opens only if camera, write-storage and read-storage permission
                    // are all granted. Otherwise the same code 110 goes with the permission
                    // request, so both paths stay tied to the main picture slot. Codes 111 to 113
                    // below do the same for other_pic_1 to other_pic_3, matching setProfilePic.
                    if (Permission.checkCameraPermission(activity) && Permission.checkStorageWritePermission(activity) && Permission.checkStorageReadPermission(activity)) {
                        AllFunctions.openGallary(activity, 110);
                    } else {
                        AllFunctions.requestCameraStoragePermission(activity, 110);
                    }
                } else {
                    AllFunctions.showMessage(context, getResources().getString(R.string.text_no_internet_connection));
                }
                break;
            case R.id.edit_button_other_pic_1:

                if (AllFunctions.checkConnection(context)) {
                    if (Permission.checkCameraPermission(activity) && Permission.checkStorageWritePermission(activity) && Permission.checkStorageReadPermission(activity)) {
                        AllFunctions.openGallary(activity, 111);
                    } else {
                        AllFunctions.requestCameraStoragePermission(activity, 111);
                    }
                } else {
                    AllFunctions.showMessage(context, getResources().getString(R.string.text_no_internet_connection));
                }
                break;
            case R.id.edit_button_other_pic_2:

                if(AllFunctions.checkConnection(context)) {
                    if (Permission.checkCameraPermission(activity) && Permission.checkStorageWritePermission(activity) && Permission.checkStorageReadPermission(activity)) {
                        AllFunctions.openGallary(activity, 112);
                    } else {
                        AllFunctions.requestCameraStoragePermission(activity, 112);
                    }
                }else {
                    AllFunctions.showMessage(context, getResources().getString(R.string.text_no_internet_connection));
                }
                break;
            case R.id.edit_button_other_pic_3:

                if(AllFunctions.checkConnection(context)) {
                    if (Permission.checkCameraPermission(activity) && Permission.checkStorageWritePermission(activity) && Permission.checkStorageReadPermission(activity)) {
                        AllFunctions.openGallary(activity, 113);
                    } else {
                        AllFunctions.requestCameraStoragePermission(activity, 113);
                    }
                }else {
                    AllFunctions.showMessage(context, getResources().getString(R.string.text_no_internet_connection));
                }
                break;

            // Viewing passes the second getter's image (getPpmImage) to ImageClass under the
            // IMAGE_STRING extra. A null UserInfo returns from onClick early with a message.
            case R.id.profile_pic:
                if(UserInfo.getInstance()==null){
                    AllFunctions.showMessage("Image not available");
                    return;
                }
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPpmImage())) {
                    intent.putExtra("app.chat.letschat.IMAGE_STRING", UserInfo.getInstance().getPpmImage());
                    startActivity(intent);
                }else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            case R.id.other_pic_1:
                if(UserInfo.getInstance()==null){
                    AllFunctions.showMessage("Image not available");
                    return;
                }
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPp1Image())) {
                    intent.putExtra("app.chat.letschat.IMAGE_STRING", UserInfo.getInstance().getPp1Image());
                    startActivity(intent);
                }else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            case R.id.other_pic_2:
                if(UserInfo.getInstance()==null){
                    AllFunctions.showMessage("Image not available");
                    return;
                }
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPp2Image())) {
                    intent.putExtra("app.chat.letschat.IMAGE_STRING", UserInfo.getInstance().getPp2Image());
                    startActivity(intent);
                }else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            case R.id.other_pic_3:
                if(UserInfo.getInstance()==null){
                    AllFunctions.showMessage("Image not available");
                    return;
                }
                if (!TextUtils.isEmpty(UserInfo.getInstance().getPp3Image())) {
                    intent.putExtra("app.chat.letschat.IMAGE_STRING", UserInfo.getInstance().getPp3Image());
                    startActivity(intent);
                }else {
                    AllFunctions.showMessage("Image not available");
                }
                break;

            // The layout, switch and label share one case, so a tap on any of them flips the flag
            // once. All the notification views are then redrawn from the model.
            case R.id.notification_toggle_switch_layout:
            case R.id.notification_toggle_switch:
            case R.id.text_tab_to_on_notification:
                toggleNotificationStatus();
                updateNotificationButtonStatus();
                break;

            case R.id.notification_toggle_switch_layout_other:
            case R.id.notification_toggle_switch_other:
            case R.id.text_tab_to_on_notification_other:
                toggleOtherNotificationStatus();
                updateNotificationButtonStatus();
                break;

            case R.id.privacy_policy:
                // Opens the privacy policy page in WebViewActivity, passing the address in the url
                // extra.
                Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("url","https://storage.example/s_2_s_privacy_policy.html?alt=media&token=YOUR_TOKEN_HERE");
                startActivity(webViewIntent);

                break;

            default:
                break;
        }
    }

    private void toggleNotificationStatus(){
        // The in-memory flag is flipped first and then read back, so SharedPreference always
        // receives the value after the toggle.
        UserProfile.getInstance().setNotificationStatus(!UserProfile.getInstance().isNotificationStatus());
        SharedPreference.notificationStatus(UserProfile.getInstance().isNotificationStatus());
    }

    private void toggleOtherNotificationStatus(){
        // This applies the same flip-then-persist order to the second notification flag.
        UserProfile.getInstance().setOtherNotificationStatus(!UserProfile.getInstance().isOtherNotificationStatus());
        SharedPreference.notificationStatusOther(UserProfile.getInstance().isOtherNotificationStatus());
    }

    /**
     * Called from outside with a picked bitmap and the request code used when the gallery was
     * opened. For example, 112 puts the bitmap into other_pic_2. A null bitmap or an unknown code
     * changes nothing, and the views must already be bound by onActivityCreated.
     */
    public void setProfilePic(Bitmap bitmap, int requestCode) {

        if(bitmap != null){
            switch (requestCode) {
                case 110:
                    try {
                        profile_pic.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        AllFunctions.showError(context, "Unable to set profile pic", "Error:- 3042");
                    }
                    break;
                case 111:
                    try {
                        other_pic_1.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        AllFunctions.showError(context, "Unable to set profile pic", "Error:- 3042");
                    }
                    break;
                case 112:
                    try {
                        other_pic_2.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        AllFunctions.showError(context, "Unable to set profile pic", "Error:- 3042");
                    }
                    break;
                case 113:
                    try {
                        other_pic_3.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        AllFunctions.showError(context, "Unable to set profile pic", "Error:- 3042");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void enableSaveButton(){
        // The button is shown after the dob row is tapped and hidden again by saveUserInfo.
        button_save.setVisibility(View.VISIBLE);
    }

    private void disableSaveButton(){
        button_save.setVisibility(View.GONE);
    }

    private void saveUserInfo() {
        // This assumes the FacebookLoginResult singleton exists. Gender and dob come from the
        // views' current text, so whatever those views show is what gets stored.
        FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
        facebookLoginResult.setGender(gender.getText().toString());
        facebookLoginResult.setDate_of_birth(dob.getText().toString());
        // The record is written under the current user's UID taken from UserProfile.
        FirebaseDatabaseHandler.addNewUser(context, facebookLoginResult, UserProfile.getInstance().getUID());
        // The updated object is stored back as the singleton, so later reads of
        // FacebookLoginResult see the saved gender and date of birth.
        FacebookLoginResult.setInstance(facebookLoginResult);

        AllFunctions.update_dob_gender(activity);

        // The save button is hidden only after both the database call and update_dob_gender have
        // been made.
        disableSaveButton();
    }

    //************DATE PICKER BUILDER****************
    public void showDatePickerDialog() {
        // The dialog is shown through the child fragment manager, so it belongs to this fragment
        // rather than the activity.
        DialogFragment newFragment = new FragmentMyProfile.DatePickerFragment();
        newFragment.show(getChildFragmentManager(), "timePicker");
    }

    /**
     * As a static nested class it holds no reference to the outer fragment, so it reaches the
     * profile view only through the static dob field.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar.getInstance();
            int year = 2015;
            int month = 01;
            int day = 01;
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year,
                    month, day);

            // Latest selectable date is the minimum age before today
            Calendar date_past = Calendar.getInstance();
            // Example: if the minimum-age resource is 18, the newest selectable day is today's
            // date 18 years back.
            date_past.add(Calendar.YEAR, -getResources().getInteger(R.integer.minimum_age_to_use_this_app));
            datePickerDialog.getDatePicker().setMaxDate(date_past.getTimeInMillis());

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // DatePicker reports a zero-based month just as Calendar expects, so the value passes
            // through unchanged. The time of day stays at the current time.
            c.set(year, month, day);
            Date date = c.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(AllFunctions.DATE_FORMAT_dd_space_MMM_space_yyyy);
            // The formatted date goes into whichever profile view last set the static field.
            dob.setText(sdf.format(date));
        }
    }

    private void showVerifiedStatus(){

        // A badge is made visible only when a profile picture exists. With no picture or no login
        // data, both badges keep their current visibility.
        FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();

        if(facebookLoginResult!=null) {
            if(facebookLoginResult.isHasProfilePic()) {
                if (facebookLoginResult.isHasVerifiedProfilePic()) {
                    view_verified.setVisibility(View.VISIBLE);
                    view_not_verified.setVisibility(View.GONE);
                } else {
                    view_verified.setVisibility(View.GONE);
                    view_not_verified.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void updateNotificationButtonStatus(){

        // The label names the action a tap would take: when notifications are on it offers to turn
        // them off, and the other way round. setChecked also re-aligns a switch that toggled
        // itself on click with the model.
        notification_toggle_switch.setChecked(UserProfile.getInstance().isNotificationStatus());
        if(UserProfile.getInstance().isNotificationStatus()){
            text_tab_to_on_notification.setText(getString(R.string.text_tab_to_off_notification));
        }else {
            text_tab_to_on_notification.setText(getString(R.string.text_tab_to_on_notification));
        }

        // The second flag follows the same rule, passing string resource ids to setText directly.
        notification_toggle_switch_other.setChecked(UserProfile.getInstance().isOtherNotificationStatus());
        if(UserProfile.getInstance().isOtherNotificationStatus()){
            text_tab_to_on_notification_other.setText(R.string.tab_off_other_noti);
        }else {
            text_tab_to_on_notification_other.setText(R.string.tab_on_other_noti);
        }
    }
}
