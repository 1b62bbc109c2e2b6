/*
 * Provides static helpers for a chat app: toasts and status bar colour, camera and gallery
 * capture, date and text formatting, local notifications, ads, and HTTP GET calls to the app
 * server. Each server call builds its URL with Uri.Builder, queues a Volley StringRequest on the
 * one queue from getRequestQueue, and reads a JSON reply on the main thread. A STATUS of "0" takes
 * the path that updates state; other codes are logged. Replies feed shared singletons such as
 * FacebookLoginResult, UserInfo, UserProfile and OtherUserInfo, and SharedPreference. Many helpers
 * need ApplicationClass.mainContext set first, and getPic and getUri need a camera file created
 * first.
 */
package app.chat.s2s;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.chat.s2s.customViews.CustomDialog;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.firebase.FirebaseCallback;
import app.chat.s2s.fragments.FragmentMyProfile;
import app.chat.s2s.fragments.FragmentOtherUserProfile;
import app.chat.s2s.kotlin.AppActivity;
import app.chat.s2s.singleton.AppConfig;
import app.chat.s2s.singleton.BlockUserList;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.OtherUserInfo;
import app.chat.s2s.singleton.OtherUserList;
import app.chat.s2s.singleton.UserChatLists;
import app.chat.s2s.singleton.UserMessages;
import app.chat.s2s.singleton.UserProfile;
import app.chat.s2s.utils.AddressDataModel;
import app.chat.s2s.utils.ImageLoader;
import app.chat.s2s.utils.LocationHandler;
import app.chat.s2s.utils.SendNotification;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFunctions {

    /**
     * Pattern for the full weekday name; getFormattedTime shows it for timestamps one to six days
     * before today.
     */
    public static final String DATE_FORMAT_EEEE = "EEEE";
    static final String TAG = "AllFunctions";
    private static final int CAMERA_REQUEST = 122;
    private static final int PICK_IMAGE_REQUEST = 121;

    /**
     * Used both as the builder's channel and as the channel created in otherNotification on
     * Android O and later, so the two always carry the same value.
     */
    public final static String NOTIFICATION_CHANNEL_ID = "channel004";
    public final static String NOTIFICATION_CHANNEL_NAME = "My Chat msg channel 4";
    public static final String DATE_FORMAT_dd_space_MMM_space_yyyy = "dd MMM yyyy";
    public static final String timeFormat = "hh:mm a";
    public static final String DATE_FORMAT_dd_slash_mm_slash_yyyy = "dd/MM/yyyy";
    public static final String DATE_FORMAT_dd_space_MM_space_yyyy = "dd MM yyyy";
    public static final String DATE_FORMAT_dd_dash_MMM_dash_yyyy = "dd-MMM-yyyy";
    public static final String DATE_FORMAT_dd_dash_MMM_dash_yyyy_comma_HH_colon_mm_colon_am_pm = "dd-MMM-yyyy, HH:mm a";
    public static final String DATE_FORMAT_ddMMyy = "ddMMyy";
    public static final String DATE_FORMAT_dd_dot_MMM_dot_yyyy = "dd.MMM.yyyy";
    /**
     * LLL is the stand-alone month form, so this pattern yields a short weekday, the day of month
     * without padding and a short month name.
     */
    public static final String DATE_FORMAT_EEE_space_comma_d_space_LLL = "EEE, d LLL";
    public static final String DATE_FORMAT_d_space_LLL = "d LLL";
    public static final String DATE_FORMAT_yyyy_dash_MM_dash_dd_space_HH_colon_mm_colon_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_d_space_LLL_space_yyyy = "d LLL yyyy";
    public static final String DATE_FORMAT_MMMM_yyyy = "MMMM yyyy";
    public static final String DATE_FORMAT_MM = "MM";
    public static final String DATE_FORMAT_dd = "dd";
    public static final String DATE_FORMAT_yyyy_dash_MM_dash_dd = "yyyy-MM-dd";
    public static final String DATE_FORMAT_dd_dash_MM_dash_yyyy = "dd-MM-yyyy";

    /**
     * Nothing in this class assigns it; it must be set before vibrate is called or that call
     * throws NullPointerException.
     */
    public static Vibrator vibrator;
    private static SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(timeFormat);
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AllFunctions.DATE_FORMAT_dd_slash_mm_slash_yyyy);

    /**
     * Buzzes for the given number of milliseconds using the shared vibrator.
     */
    public static void vibrate(int milliseconds) {
        vibrator.vibrate(milliseconds);
    }

    /**
     * Below Lollipop the call does nothing. The system-bar flag is set first because the window
     * only paints its own status bar colour when it draws the system bar backgrounds. color_code
     * goes through Color.parseColor, so it must be a form such as #RRGGBB or #AARRGGBB, or an
     * IllegalArgumentException reaches the caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void changeStatusBarColor(Activity activity, String color_code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_code));
        }
    }

    /**
     * Reads the secure ANDROID_ID setting; if reading throws, the exception is printed and the
     * literal NA is returned, so callers see a marker string rather than an exception.
     */
    public static String getDeviceUniqueId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "NA";
        }
    }

    /**
     * Returns the SIM's country ISO code in upper case, so in becomes IN; when the telephony
     * service knows no SIM country it reports an empty string, which stays empty.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase();
    }

    /**
     * Uses the application context from getContext, so it works without an activity but needs
     * ApplicationClass.mainContext to be set.
     */
    public static void showMessage(String msg) {
        Toast.makeText(AllFunctions.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * showTime goes straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showMessage(Context context, String msg, int showTime) {
        Toast.makeText(context, msg, showTime).show();
    }

    /**
     * Returns the signed-in Firebase user's UID, or the literal unknown when nobody is signed in,
     * instead of null.
     */
    public static String getFirebaseUID() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            return FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        return "unknown";
    }

    /**
     * Both overloads ask AppStatus with the application context from getContext.
     */
    public static boolean checkConnection(Context context) {
        return AppStatus.getInstance(AllFunctions.getContext()).isOnline();
    }

    public static boolean checkConnection() {
        return AppStatus.getInstance(AllFunctions.getContext()).isOnline();
    }

    /**
     * Helpers such as showError, update_my_time, sendNotiToAdmin and cancelNotification reach the
     * app through this, so ApplicationClass.mainContext must be set before they run.
     */
    private static Context getContext() {
        return ApplicationClass.mainContext;
    }

    /**
     * Turns an epoch-millisecond string into a chat-list label: the time of day for today, a
     * yesterday text for the day before, the weekday name for two to six days back, and dd/MM/yyyy
     * for anything older. A future timestamp gives a negative day count and so also shows the
     * weekday name. A string that is not a number makes Long.parseLong throw NumberFormatException
     * to the caller.
     */
    public static String getFormattedTime(String milliseconds) {
        String fDate = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliseconds));

        Calendar calendar_today = Calendar.getInstance();
        // Whole days between the two dates, counted from midnight of each day
        Calendar calendar_day = (Calendar) calendar.clone();
        // Cutting both to local midnight means 23:50 on the previous day and 00:10 today count as
        // one day apart, not zero.
        for (Calendar day : new Calendar[]{calendar_today, calendar_day}) {
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
        }
        // Dividing by 86,400,000 and rounding absorbs days that are 23 or 25 hours long around a
        // clock change: a 23-hour gap of 82,800,000 ms gives 0.958, which rounds to 1.
        long days = Math.round((calendar_today.getTimeInMillis() - calendar_day.getTimeInMillis()) / 86400000.0);
        if(days == 0) {
            // Same calendar day: only the time, in the 12-hour hh:mm a form.
            fDate = DateFormat.format(AllFunctions.timeFormat, calendar).toString();
        }else if(days == 1){
            // The day before shows only the localized string resource, without the time.
            fDate = AllFunctions.getContext().getString(R.string.text_yesterday_at);
        }else if(days < 7) {
            fDate = DateFormat.format(AllFunctions.DATE_FORMAT_EEEE, calendar).toString();
        }else {
            // Seven or more days back: the date as day/month/year.
            fDate = DateFormat.format(DATE_FORMAT_dd_slash_mm_slash_yyyy, calendar).toString();
        }
        return fDate;
    }

    /**
     * Divides by the display density; on a density of 3.0, 144 px gives 48 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Inverse of dpFromPx: on a density of 3.0, 48 dp gives 144 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Fires an ACTION_PICK for any image type inside a chooser titled Select Image; the chosen
     * item arrives in the activity's onActivityResult under request_code.
     */
    public static void openGallary(Activity activity, int request_code){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), request_code);
    }

    /**
     * Launches the camera app with EXTRA_OUTPUT pointing at a new empty file, so the full-size
     * photo is written there and its path is kept in mCurrentPhotoPath for getPic and getUri. From
     * Marshmallow on, the file is shared through a FileProvider content URI; before that, through
     * a plain file URI. Each failure site shows its own code: 3036 when the DCIM file cannot be
     * made, 3037 for other errors on newer versions, 3038 and 3039 on older ones.
     */
    public static void openCamera(Activity activity, int request_code)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle image capture, the method returns without any message.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null)
            {
                try
                {
                    // Create the File where the photo should go
                    File photoFile = createImageFile(activity);
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // getUriForFile only accepts an authority declared by a FileProvider whose
                        // configured paths cover the DCIM Camera folder; otherwise it throws, and
                        // the catch below shows error 3037.
                        Uri photoURI = FileProvider.getUriForFile(
                                activity,
                                activity.getApplicationContext().getPackageName() + ".app.chat.s2s.fileprovider",
                                photoFile);
                        // Because an output URI is set, read the photo from mCurrentPhotoPath once
                        // the result comes back rather than from the result Intent.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        activity.startActivityForResult(takePictureIntent, request_code);
                    }
                }
                catch (Exception ex)
                {
                    AllFunctions.showError(activity, "Unable to open camera", "3037");
                    AllFunctions.showLog(TAG, "Error: " + ex.getMessage());
                }
            }
        }
        else
        {
            // Older versions take a file URI directly, and the file lives under
            // Constants.IMAGE_PATH_CAMERA instead of the public DCIM folder.
            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try
            {
                File image = createImageFile();
                // Continue only if the File was successfully created
                if (image != null){
                    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                    activity.startActivityForResult(cameraintent, request_code);
                }
                else
                {
                    AllFunctions.showError(activity, "Unable to open camera", "3039");
                }
            }
            catch (Exception e) {
                AllFunctions.showLog(TAG, "Error: " + e.getMessage());
                AllFunctions.showError(activity, "Unable to open camera", "3038");
            }
        }
    }

    /**
     * Creates an empty jpg in Constants.IMAGE_PATH_CAMERA, making the folder first if needed, and
     * records its path. An IOException from createTempFile goes to the caller, which openCamera
     * turns into error 3038.
     */
    private static File createImageFile() throws IOException {
        // Create an image file name
        File dir = new File(Constants.IMAGE_PATH_CAMERA);


        if (!dir.exists()) {
            dir.mkdirs();
        }

        // createTempFile inserts a random number between prefix and suffix and only returns a file
        // that did not exist before, so repeated captures get distinct names of the form
        // camera_pic, digits, .jpg.
        File image = File.createTempFile(
                "camera_pic",  // prefix
                ".jpg",         // suffix
                dir      // directory
        );

        // Remember the file path for getPic() and getUri()
        mCurrentPhotoPath = image.getAbsolutePath();



        return image;
    }

    /**
     * Asks only for fine location, and only when Permission.checkLocationPermission reports it
     * missing; with it already granted no prompt appears and no result callback follows.
     */
    public static void requestPermission(Activity activity, int request_code) {
        String[] permissionsRequired = null;

        if (!Permission.checkLocationPermission(activity)) {
            permissionsRequired = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        if (permissionsRequired != null) {
            ActivityCompat.requestPermissions(activity, permissionsRequired, request_code);
        }
    }

    /**
     * If any one of camera, write storage or read storage is missing, all three are requested
     * together under request_code; the system prompts only for those still denied.
     */
    public static void requestCameraStoragePermission(Activity activity, int request_code) {
        String[] permissionsRequired = null;

        if (!Permission.checkCameraPermission(activity)
                || !Permission.checkStorageWritePermission(activity)
                || !Permission.checkStorageReadPermission(activity)) {
            permissionsRequired = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        if (permissionsRequired != null) {
            ActivityCompat.requestPermissions(activity, permissionsRequired, request_code);
        }
    }

    /**
     * True only when every entry is PERMISSION_GRANTED; an empty array has nothing to deny and
     * also returns true.
     */
    public static boolean checkPermissionGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a non-cancelable CustomDialog with a single Ok button and code 1002; dismissing it
     * calls demandPermission.
     */
    public static void showPermissionRequestDialog(Activity activity) {
        CustomDialog customDialog = new CustomDialog(activity, activity, R.mipmap.ic_launcher, "Permissions Needed",
                "In order to provide better service we need few permission.",
                "Ok", null, 1002);
        customDialog.setCancelable(false);
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                demandPermission();
            }
        });
        customDialog.show();

    }

    public static void demandPermission(){
    }



    /**
     * Creates an empty jpg in the public DCIM/Camera folder, named JPEG_ plus a yyyyMMdd_HHmmss
     * timestamp and an underscore, followed by createTempFile's random digits. On failure it shows
     * error 3036 and returns null, leaving mCurrentPhotoPath at its previous value.
     */
    private static File createImageFile(Activity activity) {
        // Create an image file name
        File image;

        try
        {
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // mkdirs returns false when the folder already exists; the result is ignored and
            // createTempFile reports a real problem as an exception.
            storageDir.mkdirs();
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }
        catch (Exception ex)
        {
            AllFunctions.showLog(TAG, "Error: " + ex.getMessage());
            AllFunctions.showError(activity, "Unable to open camera", "3036");

            image = null;
        }
        // Remember the file path for getPic() and getUri()
        if(image != null) {
            mCurrentPhotoPath = image.getAbsolutePath();
        }

        return image;
    }
    /**
     * Shared by both createImageFile variants and read by getPic and getUri; it holds the most
     * recently created camera file and stays null until the first one is made.
     */
    static String mCurrentPhotoPath;

    /**
     * Decodes the remembered photo at full resolution with a sample size of 1, so a large camera
     * image occupies its full pixel size in memory; BitmapFactory returns null when the file
     * cannot be decoded.
     */
    public static Bitmap getPic() {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = false;

        // Determine how much to scale down the image
        int scaleFactor = 1;

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
    }

    /**
     * Wraps the remembered path in a file URI; called before any camera file exists, new
     * File(null) throws NullPointerException.
     */
    public static Uri getUri()
    {
        return Uri.fromFile(new File(mCurrentPhotoPath));
    }

    /**
     * Upper-cases only the first character: abc gives Abc, an empty string comes back as is, and
     * null throws NullPointerException.
     */
    public static String firstLetterCaps(String data) {
        if(data.length() == 0)
            return data;

        char firstLetter = Character.toUpperCase(data.charAt(0));
        String restLetters = data.substring(1);
        return firstLetter + restLetters;
    }

    /**
     * Builds a new formatter for every call, so no formatter state is shared between callers; text
     * that does not fit the pattern is printed and null is returned, so callers must check for
     * null.
     */
    public static Date getDateFromFormat(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date dateObject = null;
        try {
            dateObject = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }finally {
            // Returning inside finally makes the method return dateObject even if parse threw an
            // unchecked exception, which is then dropped.
            return dateObject;
        }
    }

    /**
     * Computes whole years of age from a date of birth in dd MMM yyyy form. If the string is null
     * or does not parse, the exception is printed and 27 is returned.
     */
    public static int calculateAge(String date_of_birth) {
        int Age = 27;
        try {
            Date today = new Date();
            Date dob = new SimpleDateFormat(DATE_FORMAT_dd_space_MMM_space_yyyy).parse(date_of_birth);
            // getYear counts from 1900 for both dates, so that offset cancels in the difference.
            Age = today.getYear() - dob.getYear();
            // Subtracts one while this year's birthday is still ahead: a year difference of 25
            // with birth month index 5 and current month index 3 gives 24, as does the same month
            // with birth day 20 and today's day 10.
            if (today.getMonth() < dob.getMonth() || (today.getMonth() == dob.getMonth() && today.getDate() < dob.getDate())) {
                Age--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Age;
    }



    /**
     * Logs and returns a key hash of the app's signing certificate: the SHA-1 digest of each
     * signature, Base64-encoded. With several signatures only the last hash is returned, and any
     * failure is logged and yields null.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing line break, so the returned string ends with one.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    /**
     * Shows a remote image through ImageLoader with the generic placeholder while loading. With no
     * URL, female in any letter case gets the female placeholder and any other or missing gender
     * gets the generic one; if anything throws, the catch applies the same gender rule.
     */
    public static void loadImage(@NonNull Context context, @NonNull String baseUrl, @NonNull ImageView
            ivProfileView, @NonNull String gender) {

        try {
            if (!TextUtils.isEmpty(baseUrl)) {
                new ImageLoader(context)
                        .DisplayImage(baseUrl,
                                ivProfileView, R.drawable.place_holder);
            } else if (!TextUtils.isEmpty(gender)){

                if ("female".equalsIgnoreCase(gender)) {
                    ivProfileView.setImageResource(R.drawable.female_place_holder);
                } else {
                    ivProfileView.setImageResource(R.drawable.place_holder);
                }

            } else {
                ivProfileView.setImageResource(R.drawable.place_holder);
            }
        } catch (Exception e) {

            if (!TextUtils.isEmpty(gender)){

                if ("female".equalsIgnoreCase(gender)) {
                    ivProfileView.setImageResource(R.drawable.female_place_holder);
                } else {
                    ivProfileView.setImageResource(R.drawable.place_holder);
                }

            } else {
                ivProfileView.setImageResource(R.drawable.place_holder);
            }

        }
    }

    /**
     * Same as the gender overload, but an empty URL or any exception always ends on the generic
     * placeholder.
     */
    public static void loadImage(@NonNull Context context, @NonNull String baseUrl, @NonNull ImageView
            ivProfileView) {

        try {
            if (!TextUtils.isEmpty(baseUrl)) {
                new ImageLoader(context)
                        .DisplayImage(baseUrl,
                                ivProfileView, R.drawable.place_holder);
            } else {
                ivProfileView.setImageResource(R.drawable.place_holder);
            }
        } catch (Exception e) {
            ivProfileView.setImageResource(R.drawable.place_holder);

        }
    }

    /**
     * Posts a notification whose tap opens the app's Google Play page, built from this package
     * name, with the default notification sound and the launcher icon as large image.
     */
    public static void sendUpdateNotification(Context context, String title, String msg) {
        String app_store_package_name = context.getPackageName();

        //Open the app page in Google Play store:
        Intent goToMarket = null;
        try {
            goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + app_store_package_name));
        } catch (ActivityNotFoundException e) {
            goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + app_store_package_name));
        }
        // Request code 999 with FLAG_UPDATE_CURRENT keeps one PendingIntent across calls and
        // refreshes its Intent each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 999,
                goToMarket, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri alramSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setWhen(0) gives the notification a fixed zero timestamp, and the colour comes from the
        // brand_color string, which must be a colour Color.parseColor accepts or the call throws.
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon()).setWhen(0)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setSound(alramSound)
                .setContentIntent(contentIntent)
                .setColor(Color.parseColor(context.getString(R.string.brand_color)))
                .setLargeIcon(largeIcon);

        // Because the ID remains unchanged, the existing notification is
        // updated.
        int notificationId = 999;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, noti.build());
    }

    /**
     * Posts a chat notification that opens ChatActivity for the given friend uid, name and
     * picture. A random number from 0 to 9999 serves as both notification ID and PendingIntent
     * request code, so each notification keeps its own extras; if two draws collide, the later one
     * replaces the earlier.
     */
    public static void sendMessageNotification(Activity activity, String title, String msg, int type, String uid, String name, String pp) {
        int notification_id = getRandomNumber();

        // The Intent and PendingIntent use the application context, while icon, colour and builder
        // come from the activity.
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("app.chat.s2s.friend.uid", uid);
        intent.putExtra("app.chat.s2s.friend.NAME", name);
        intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN", pp);
        // CLEAR_TOP closes activities sitting above an existing ChatActivity in its task, so the
        // tap returns to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), notification_id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        Uri alramSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(activity)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setSound(alramSound)
                .setContentIntent(contentIntent)
                .setColor(Color.parseColor(activity.getString(R.string.brand_color)))
                .setLargeIcon(largeIcon);

        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notification_id, noti.build());
    }

    /**
     * Thin wrapper; routing by type happens in createNewStyleNotification.
     */
    public static void sendMessageNotification(Context context, int notification_id, String title, String msg, int type) {
        createNewStyleNotification(context, notification_id, title, msg, type);

    }

    /**
     * Plays a bundled sound, then posts a notification that opens AppActivity, creating or
     * updating the shared channel on Android O and later. Any exception anywhere in the method is
     * swallowed, so a failure simply means no notification.
     */
    public static void otherNotification(Context context, int notification_id, String title, String msg) {
        try {
            // The channel-aware builder is needed on O and later, where a notification posted to a
            // channel that does not exist is not shown.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);


            Intent intent = null;
            // This single reserved ID opens AppActivity on its notification screen; every other ID
            // opens the main screen.
            if (notification_id == 999999999) {
                intent = new Intent(context, AppActivity.class);
                intent.putExtra("which_activity", "notification");
            } else {
                intent = new Intent(context, AppActivity.class);
                intent.putExtra("which_activity", "main");
            }

            // The request code is the notification ID and FLAG_UPDATE_CURRENT is set, so a later
            // call with the same ID refreshes which screen the extras name.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notification_id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Uri alramSound = null;

            try {
                // Points at the raw sound resource through an android.resource URI of the form
                // scheme, package name, then resource id.
                alramSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + context.getPackageName() + "/" + R.raw.too_clear_msg_all);
            } catch (Exception e) {
                alramSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // The sound is played directly here as well as being attached to the notification and
            // channel; setOnlyAlertOnce below stops later updates of the same ID from alerting
            // again.
            playAudio(context, alramSound);

            notificationBuilder
                    .setContentIntent(contentIntent)
                    .setSmallIcon(getNotificationIcon())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSound(alramSound) // This sets the sound to play
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setColor(Color.parseColor(context.getString(R.string.brand_color)))
                    .setOnlyAlertOnce(true); // So it doesn't ring twice


            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            // On O and later the channel's sound and importance decide how the notification
            // alerts; the builder's sound, defaults and priority only take effect below O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                AudioAttributes att = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                // Creating a channel whose ID already exists does not change its sound or
                // importance, only its name and description, so after the first call each later
                // call renames the channel to the current title and message.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(msg);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setName(title);
                notificationChannel.setSound(alramSound, att);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Posting with an ID that is already on screen replaces that notification.
            notificationManager.notify(notification_id, notificationBuilder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Plays the URI once through a Ringtone; a null ringtone or a playback error is printed and
     * ignored.
     */
    public static void playAudio(Context context, Uri alramSound) {
        try {
            @SuppressLint("WrongConstant") Ringtone ringtone = RingtoneManager.getRingtone(context, alramSound);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * Types 4 and 5 go to SendNotification, started with execute(msg); all other types use
     * otherNotification.
     */
    public static void createNewStyleNotification(Context context, int notification_id, String title, String msg, int type) {

        if (type == 5 || type == 4) {
            new SendNotification(context, title, msg, notification_id).execute(msg);
        } else {
            otherNotification(context, notification_id, title, msg);
        }
    }



    /**
     * Lollipop and later get the white launcher drawable; older versions use the full-colour
     * launcher icon.
     */
    public static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_white_72dp : R.mipmap.ic_launcher;
    }

    /**
     * Sets the title and shows the Up arrow; an activity without a support action bar returns null
     * here, and the resulting exception is printed instead of crashing.
     */
    public static void setUpActionbar(AppCompatActivity activity, String title){

        try {
            activity.getSupportActionBar().setTitle(title);
            activity.getSupportActionBar().setHomeButtonEnabled(true); //enable back button
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SIZE column of the first row for a content URI; a null cursor, missing row or any
     * other failure returns 1 rather than 0.
     */
    public static long getSizeOfFile(Context context, Uri image_uri) {
        try (Cursor cursor = context.getContentResolver().query(image_uri, null, null, null, null)) {
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            return cursor.getLong(sizeIndex);
        } catch (Exception e) {
            return 1;
        }

    }

    // One queue for all calls: every new queue starts dispatcher threads that never stop
    private static RequestQueue requestQueue;

    /**
     * Created lazily on the application context so the long-lived queue does not keep an activity
     * alive; every request helper in this class adds to it.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Returns 0 to 9999, drawn from a new Random on each call.
     */
    public static int getRandomNumber(){
        return new Random().nextInt(10000);
    }

    /**
     * isDebugBuild returns false, so as the code stands these messages are not written to Logcat.
     */
    public static void showLog(String tag, String msg) {
        if(isDebugBuild()){
            Log.d(tag, msg);
        }
    }

    /**
     * Shows a long toast on the application context with the code on a second line, for example
     * Unable to open camera, a line break, then Error Code: 3037.
     */
    public static void showError(Context context, String msg, String code) {
        Toast.makeText(AllFunctions.getContext(), msg + "\nError Code: " + code, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a non-cancelable dialog whose only button shares the app link through one messaging
     * app. The share dialog is recorded as shown after the OK tap whether or not the share screen
     * could start.
     */
    public static void displayShareDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Message");
        builder.setIcon(R.drawable.ic_warning);
        builder.setCancelable(false);
        builder.setMessage(activity.getString(R.string.text_user_first_time));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        // setPackage restricts the share to that one app, so no chooser appears
                        // and an absent app raises ActivityNotFoundException.
                        share.setPackage("com.whatsapp");
                        //Add data to the intent, the receiving app will decide what to do with it.
                        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.text_hey_i_found_this_amzing_app) + activity.getResources().getString(R.string.app_bitly_link));

                        try
                        {
                            activity.startActivity(share);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            AllFunctions.showMessage("Whats app not installed");
                        }
                        SharedPreference.isShareDialogShown(activity, true);
                    }
                });
        builder.show();
    }


    /**
     * Compresses with Compressor's default settings and returns the new file; on any failure the
     * original file is returned instead.
     */
    public static File getCompressedImageFile(Context context, File file) {
        try {
            return new Compressor(context).compressToFile(file);
        } catch (Exception e) {
            Log.e(AllFunctions.TAG, e.getMessage());
        }
        return file;
    }

    //return byte array of file
    public static byte[] getByteArrayOfFile(File file){
        // Reads the whole file with one read call into a buffer sized from File.length; any
        // exception returns null.
        byte[] b = null;
        try {
            b = new byte[(int) file.length()];
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(b);
            fileInputStream.close();
        }catch (Exception e){
            return null;
        }

        return b;
    }

    /**
     * Queries the content URI and returns the first row's DATA column; with no cursor the URI's
     * own path is returned, which fits file URIs.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        String path = "";
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(index);
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the whole image, then ThumbnailUtils scales and center-crops it to 120 by 120
     * pixels.
     */
    public static Bitmap getThumbNail(String path){
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 120, 120);
    }

    /**
     * Uploads a picture to Firebase Storage under images/name; the listener gets its download URL.
     */
    public static void uploadImage(String name, byte[] bytes, OnCompleteListener<Uri> onCompleteListener) {
        // The object path depends only on name, so uploading again with the same name overwrites
        // the earlier object.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("images/" + name);
        // continueWithTask chains the download-URL request onto the upload, so onCompleteListener
        // receives a Task of Uri rather than the upload snapshot.
        ref.putBytes(bytes)
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        return ref.getDownloadUrl();
                    }
                })
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Registers the account held in FacebookLoginResult with the server while a progress dialog is
     * shown. On STATUS 0 it stores the returned user_id, marks the account as created and replaces
     * the calling activity with MainActivity; other statuses and network errors only dismiss the
     * dialog and log.
     */
    public static void createUser(final Context context, final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Please Wait ...");
        progressDialog.show();

        final FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();

        Uri.Builder b = new Uri.Builder();
        // The email is sent under the mobile_no parameter, and every value is percent-encoded by
        // appendQueryParameter.
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("create_user.jsp")
                .appendQueryParameter("country", facebookLoginResult.getCountry())
                .appendQueryParameter("dob", facebookLoginResult.getDate_of_birth())
                .appendQueryParameter("gender", facebookLoginResult.getGender())
                .appendQueryParameter("mobile_no", facebookLoginResult.getEmail())
                .appendQueryParameter("name", facebookLoginResult.getName())
                .appendQueryParameter("lat_lng", facebookLoginResult.getLocation())
                .appendQueryParameter("address", facebookLoginResult.getAddress())
                .appendQueryParameter("auth_id", facebookLoginResult.getUid());
        // Uri.Builder encodes the authority and the query values, turning each colon into %3A; the
        // replace restores them, such as a port in the server address or a colon inside a value.
        String url = b.build().toString().replace("%3A",":");

        showLog(TAG, "URl : "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissing before parsing means a malformed reply still clears the
                            // dialog.
                            progressDialog.dismiss();
                            JSONObject jObj = new JSONObject(response);

                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                // The server-assigned user_id is written onto the shared
                                // FacebookLoginResult before MainActivity starts.
                                facebookLoginResult.setId(jObj.getString("user_id"));
                                FacebookLoginResult.setInstance(facebookLoginResult);
                                SharedPreference.isAccountCreated(true);

                                Intent main_activity = new Intent(activity, MainActivity.class);
                                activity.startActivity(main_activity);
                                activity.finish();

                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showLog(TAG, "Error: " + error.getMessage());

            }
        });

        getRequestQueue(activity).
                add(stringRequest);
    }

    /**
     * Asks the server whether the FacebookLoginResult UID is registered. A NEW user goes to
     * CreateAccountActivity; an existing one has the profile copied from USER_INFO into
     * FacebookLoginResult, is marked as created, moves to MainActivity, and then has picture info
     * fetched by getMyPpInfo.
     */
    public static void checkUser(final Context context, final Activity activity){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Please Wait ...");
        progressDialog.show();

        final FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("check_user.jsp")
                .appendQueryParameter("auth_id", facebookLoginResult.getUid());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject jObj = new JSONObject(response);

                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));

                                // USER_STATUS is compared ignoring case, so new and NEW both lead
                                // to account creation.
                                if("NEW".equalsIgnoreCase(jObj.getString("USER_STATUS"))){
                                    Intent create_account = new Intent(activity, CreateAccountActivity.class);
                                    activity.startActivity(create_account);
                                    activity.finish();
                                }else {
                                    // Each getString below throws if its key is missing, which
                                    // aborts the rest of the branch and leaves the activity open;
                                    // the catch only logs.
                                    JSONObject user_info = jObj.getJSONObject("USER_INFO");
                                    facebookLoginResult.setCountry(user_info.getString("country"));
                                    facebookLoginResult.setGender(user_info.getString("gender"));
                                    facebookLoginResult.setDate_of_birth(user_info.getString("dob"));
                                    facebookLoginResult.setEmail(user_info.getString("mobile_no"));
                                    facebookLoginResult.setName(user_info.getString("name"));
                                    facebookLoginResult.setId(user_info.getString("user_id"));
                                    facebookLoginResult.setUid(user_info.getString("auth_id"));
                                    // is_verified of exactly 1 marks the profile picture as
                                    // verified; any other value clears the flag.
                                    facebookLoginResult.setHasVerifiedProfilePic(user_info.getString("is_verified").equalsIgnoreCase("1")? true: false);
                                    FacebookLoginResult.setInstance(facebookLoginResult);
                                    SharedPreference.isAccountCreated(true);

                                    Intent main_activity = new Intent(activity, MainActivity.class);
                                    activity.startActivity(main_activity);
                                    activity.finish();

                                    // Runs after finish(), so getMyPpInfo sees a finishing
                                    // activity and skips its progress dialog.
                                    getMyPpInfo(context, activity);
                                }
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showLog(TAG, "Error: " + error.getMessage());

            }
        });

        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Fetches the signed-in user's profile picture info and stores it through parseJSONObject into
     * the shared UserInfo.
     */
    public static void getMyPpInfo(final Context context, final Activity activity){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Please Wait ...");
        // Sign-in calls this once the activity is finishing; a dialog shown there would outlive it
        if (!activity.isFinishing())
            progressDialog.show();

        final FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("get_my_pp_info.jsp")
                .appendQueryParameter("auth_id", facebookLoginResult.getUid());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject jObj = new JSONObject(response);

                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));

                                JSONObject user_pp_info = jObj.getJSONObject("USER_PP_INFO");
                                // parseJSONObject fills the existing UserInfo instance, so fields
                                // whose values arrive empty keep what they held before.
                                UserInfo.setInstance(parseJSONObject(user_pp_info));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showLog(TAG, "Error: " + error.getMessage());

            }
        });

        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Reads location data from the lookup URL in AppConfig, or from a fixed fallback URL when that
     * is empty. Parts present in the reply are joined, each preceded by two spaces, so a city A
     * and country C give two spaces, A, two spaces, C. Parse and network errors are swallowed, and
     * then the callback is not called.
     */
    public static void getLocationInfo(final Context context, final Activity activity, final LocationHandler.Callback callback){
        String url = AppConfig.getInstance().getConfig().getApp_base().getIpstack_url();
        if(TextUtils.isEmpty(url)){
            url = "http://api.ipstack.com/203.0.113.10?access_key=YOUR_IPSTACK_ACCESS_KEY&format=1";
        }
        showLog(TAG, "URl : "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            AddressDataModel addressDataModel = new AddressDataModel();
                            String full_address = "";
                            String lat = "";
                            String lng = "";
                            // Only city, region and country also go into AddressDataModel; zip and
                            // continent appear only in the joined text.
                            if(jObj.has("city")){
                                full_address += "  " + jObj.getString("city");
                                addressDataModel.setCity(jObj.getString("city"));
                            }
                            if(jObj.has("region_name")){
                                full_address += "  " + jObj.getString("region_name");
                                addressDataModel.setState(jObj.getString("region_name"));
                            }
                            if(jObj.has("country_name")){
                                full_address += "  " + jObj.getString("country_name");
                                addressDataModel.setCountry(jObj.getString("country_name"));
                            }
                            if(jObj.has("zip")){
                                full_address += "  " + jObj.getString("zip");
                            }
                            if(jObj.has("continent_name")){
                                full_address += "  " + jObj.getString("continent_name");
                            }

                            // Missing coordinates stay empty strings rather than null.
                            if(jObj.has("latitude")){
                                lat = jObj.getString("latitude");
                            }
                            if(jObj.has("longitude")){
                                lng = jObj.getString("longitude");
                            }

                            if(callback != null){
                                callback.onAddressFetch(lat, lng, full_address);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Downloads the raw config text from url, installs it in AppConfig and saves it in
     * SharedPreference; network errors are ignored, leaving the earlier config in place.
     */
    public static void fetchConfigData(final Activity activity, String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppConfig.setInstance(response);
                        SharedPreference.app_config(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        getRequestQueue(activity).add(stringRequest);


    }

    /**
     * Reads the eight picture keys, pp1 to pp3 and ppm plus their t variants, into the shared
     * UserInfo instance. Each key must be present or getString throws JSONException to the caller;
     * an empty value leaves that field unchanged, and a non-empty one must be JSON array text.
     */
    public static UserInfo parseJSONObject(JSONObject user_pp_info) throws JSONException {
        UserInfo userInfo = UserInfo.getInstance();
        if(!TextUtils.isEmpty(user_pp_info.getString("pp1"))){
            userInfo.setPp1(getJSONArray(user_pp_info.getString("pp1")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("pp1t"))){
            userInfo.setPp1t(getJSONArray(user_pp_info.getString("pp1t")));
        }

        if(!TextUtils.isEmpty(user_pp_info.getString("pp2"))){
            userInfo.setPp2(getJSONArray(user_pp_info.getString("pp2")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("pp2t"))){
            userInfo.setPp2t(getJSONArray(user_pp_info.getString("pp2t")));
        }

        if(!TextUtils.isEmpty(user_pp_info.getString("pp3"))){
            userInfo.setPp3(getJSONArray(user_pp_info.getString("pp3")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("pp3t"))){
            userInfo.setPp3t(getJSONArray(user_pp_info.getString("pp3t")));
        }

        if(!TextUtils.isEmpty(user_pp_info.getString("ppm"))){
            userInfo.setPpm(getJSONArray(user_pp_info.getString("ppm")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("ppmt"))){
            userInfo.setPpmt(getJSONArray(user_pp_info.getString("ppmt")));
        }

        return userInfo;
    }


    /**
     * Same parsing as parseJSONObject, but into a fresh UserInfo, so another user's pictures do
     * not overwrite the signed-in user's shared instance.
     */
    public static UserInfo parseJSONObjectOthers(JSONObject user_pp_info) throws JSONException {
        UserInfo userInfo = new UserInfo();
        if(!TextUtils.isEmpty(user_pp_info.getString("pp1"))){
            userInfo.setPp1(getJSONArray(user_pp_info.getString("pp1")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("pp1t"))){
            userInfo.setPp1t(getJSONArray(user_pp_info.getString("pp1t")));
        }

        if(!TextUtils.isEmpty(user_pp_info.getString("pp2"))){
            userInfo.setPp2(getJSONArray(user_pp_info.getString("pp2")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("pp2t"))){
            userInfo.setPp2t(getJSONArray(user_pp_info.getString("pp2t")));
        }

        if(!TextUtils.isEmpty(user_pp_info.getString("pp3"))){
            userInfo.setPp3(getJSONArray(user_pp_info.getString("pp3")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("pp3t"))){
            userInfo.setPp3t(getJSONArray(user_pp_info.getString("pp3t")));
        }

        if(!TextUtils.isEmpty(user_pp_info.getString("ppm"))){
            userInfo.setPpm(getJSONArray(user_pp_info.getString("ppm")));
        }
        if(!TextUtils.isEmpty(user_pp_info.getString("ppmt"))){
            userInfo.setPpmt(getJSONArray(user_pp_info.getString("ppmt")));
        }

        return userInfo;
    }

    /**
     * Throws JSONException when the text is not a JSON array.
     */
    public static JSONArray getJSONArray(String string) throws JSONException {
        return new JSONArray(string);
    }

    /**
     * Copies each element as a string; an element that cannot be read is printed and skipped, so
     * the list can be shorter than the array.
     */
    public static ArrayList<String> parseJSONArray(JSONArray base64_string) {
        ArrayList<String> list = new ArrayList<String>();
        for(int i = 0; i < base64_string.length(); i++){
            try {
                list.add(base64_string.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Sends the current UID to update_me.jsp on the application context, so no activity is needed;
     * the reply is only logged.
     */
    public static void update_my_time() {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_me.jsp")
                .appendQueryParameter("auth_id",UserProfile.getInstance().getUID());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Sends the main picture arrays ppm and ppmt as JSON text and, on STATUS 0, records that the
     * main picture is in sync with the server.
     */
    public static void update_my_profile_pic_main(final Activity activity) {

        Uri.Builder b = new Uri.Builder();
        // If either array is null, toString throws and the method returns without sending
        // anything.
        try {
            b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_ppm.jsp")
                    .appendQueryParameter("ppm", UserInfo.getInstance().getPpm().toString())
                    .appendQueryParameter("ppmt", UserInfo.getInstance().getPpmt().toString())
                    .appendQueryParameter("auth_id",UserProfile.getInstance().getUID());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                SharedPreference.isProfile_pic_main_updated_with_server(activity, true);
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Slot 1 counterpart of the main picture update: pp1 and pp1t go out as JSON text, and STATUS
     * 0 sets the slot 1 sync flag.
     */
    public static void update_my_profile_pic_1(final Activity activity) {

        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_pp1.jsp")
                .appendQueryParameter("pp1", UserInfo.getInstance().getPp1().toString())
                .appendQueryParameter("pp1t", UserInfo.getInstance().getPp1t().toString())
                .appendQueryParameter("auth_id",UserProfile.getInstance().getUID());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                SharedPreference.isProfile_pic_1_updated_with_server(activity, true);
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Slot 2 counterpart: pp2 and pp2t go out as JSON text, and STATUS 0 sets the slot 2 sync
     * flag.
     */
    public static void update_my_profile_pic_2(final Activity activity) {

        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_pp2.jsp")
                .appendQueryParameter("pp2", UserInfo.getInstance().getPp2().toString())
                .appendQueryParameter("pp2t",UserInfo.getInstance().getPp2t().toString())
                .appendQueryParameter("auth_id",UserProfile.getInstance().getUID());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                SharedPreference.isProfile_pic_2_updated_with_server(activity, true);
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Slot 3 counterpart: pp3 and pp3t go out as JSON text, and STATUS 0 sets the slot 3 sync
     * flag.
     */
    public static void update_my_profile_pic_3(final Activity activity) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_pp3.jsp")
                .appendQueryParameter("pp3", UserInfo.getInstance().getPp3().toString())
                .appendQueryParameter("pp3t", UserInfo.getInstance().getPp3t().toString())
                .appendQueryParameter("auth_id",UserProfile.getInstance().getUID());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                SharedPreference.isProfile_pic_3_updated_with_server(activity, true);
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Sends the stored date of birth, gender and an age from calculateAge under a progress dialog;
     * the reply is only logged.
     */
    public static void update_dob_gender(final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        final FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
        // A missing or unparseable date of birth still sends an age: the fallback 27 from
        // calculateAge.
        String age = String.valueOf(calculateAge(facebookLoginResult.getDate_of_birth()));
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_dob_gender.jsp")
                .appendQueryParameter("date_of_birth", facebookLoginResult.getDate_of_birth())
                .appendQueryParameter("gender", facebookLoginResult.getGender())
                .appendQueryParameter("age", age)
                .appendQueryParameter("uid", UserProfile.getInstance().getUID());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        progressDialog.setTitle("Updating...");
        progressDialog.setMessage(activity.getString(R.string.text_please_wait_it_may_take_time));
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        });

        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Loads other users filtered by the stored gender; on STATUS 0 it saves the raw reply in
     * SharedPreference and refreshes OtherUserList before reporting success. Without a UID it
     * returns early and apiCallBack is not called; statuses 1, 2 and 4, unparseable replies and
     * network errors report onFailure, and any other status reports nothing.
     */
    public static void get_user_list(final Activity activity, final ApiCallBack apiCallBack) {
        Uri.Builder b = new Uri.Builder();
        String gender = FacebookLoginResult.getInstance().getGender();
        // A missing gender is replaced by an empty string before it goes into the query.
        if(gender==null){
            gender = "";
        }
        if(TextUtils.isEmpty(UserProfile.getInstance().getUID())){
            return;
        }
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("get_users.jsp")
                .appendQueryParameter("gender", gender)
                .appendQueryParameter("auth_id",UserProfile.getInstance().getUID());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                // The reply is stored before OtherUserList.updateList runs, and
                                // the caller is told last.
                                SharedPreference.user_list(activity, response);


                                OtherUserList.getInstance().updateList();

                                if(apiCallBack!=null){
                                    apiCallBack.onSuccess();
                                }

                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                if(apiCallBack!=null){
                                    apiCallBack.onFailure();
                                }
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                if(apiCallBack!=null){
                                    apiCallBack.onFailure();
                                }
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                if(apiCallBack!=null){
                                    apiCallBack.onFailure();
                                }
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                            if(apiCallBack!=null){
                                apiCallBack.onFailure();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());
                if(apiCallBack!=null){
                    apiCallBack.onFailure();
                }
            }
        });

        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Fetches another user's picture info, caches it in OtherUserInfo under friendUID, and hands
     * it to the fragment if one is given, otherwise to the chat activity; with both null it is
     * only cached.
     */
    public static void getFriendProfile(final Activity activity, final String friendUID, final
    ChatActivity chatActivity, final FragmentOtherUserProfile fragmentOtherUserProfile) {
        Uri.Builder b = new Uri.Builder();

        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("get_pp_info.jsp")
                .appendQueryParameter("auth_id", UserProfile.getInstance().getUID())
                .appendQueryParameter("user_id", friendUID);
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {

                                JSONObject user_pp_info = jObj.getJSONObject("USER_PP_INFO");
                                UserInfo userInfo = parseJSONObjectOthers(user_pp_info);
                                OtherUserInfo.addObject(friendUID, userInfo);

                                if (fragmentOtherUserProfile != null) {
                                    fragmentOtherUserProfile.setUserInfo(userInfo);
                                } else if(chatActivity!=null){
                                    chatActivity.setUserInfo(userInfo);
                                }

                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }

                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());
            }
        });
        getRequestQueue(activity).add(stringRequest);
    }

    /**
     * Sends the current FCM token with the UID and user id on the application context; the reply
     * is only logged. FirebaseInstanceId.getToken returns null while no token has been generated
     * yet.
     */
    public static void updateFcmToken() {

        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_fcm.jsp")
                .appendQueryParameter("auth_id", UserProfile.getInstance().getUID())
                .appendQueryParameter("user_id", FacebookLoginResult.getInstance().getId())
                .appendQueryParameter("token", FirebaseInstanceId.getInstance().getToken());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }

                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Sends the position and address text for the current UID on the application context; the
     * reply is only logged.
     */
    public static void updateLocation(String lat_lng, String address) {

        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_location.jsp")
                .appendQueryParameter("auth_id", UserProfile.getInstance().getUID())
                .appendQueryParameter("lat_lng", lat_lng)
                .appendQueryParameter("address", address);
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }
                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Sets the push notification switch on the server under a progress dialog. On STATUS 0 a
     * status of 1 turns the saved flag on and re-sends the FCM token, any other value turns it
     * off; UserProfile is updated to match and the profile fragment, if given, refreshes its
     * button.
     */
    public static void updateNotificationStatus(final Activity activity, final int notification_status, final FragmentMyProfile fragmentMyProfile) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Updating...");
        progressDialog.setMessage(activity.getString(R.string.text_please_wait_it_may_take_time));
        progressDialog.show();

        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("update_notification_status.jsp")
                .appendQueryParameter("uid", UserProfile.getInstance().getUID())
                .appendQueryParameter("notification_status", "" + notification_status);
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                                if (notification_status == 1) {
                                    SharedPreference.notificationStatus(true);
                                    updateFcmToken();
                                } else {
                                    SharedPreference.notificationStatus(false);
                                }
                                // UserProfile takes the requested value, not a value from the
                                // server reply.
                                UserProfile.getInstance().setNotificationStatus(notification_status == 1);
                                if (fragmentMyProfile != null) {
                                    fragmentMyProfile.updateNotificationButtonStatus();
                                }
                            } else if (jObj.getString("STATUS").equals("4")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("1")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            } else if (jObj.getString("STATUS").equals("2")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }

                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        });
        getRequestQueue(activity).add(stringRequest);
    }



    /**
     * Creates an interstitial with the ad unit chosen by isDebugBuild; since that returns false,
     * the second ID is the one used. Loading and showing are left to loadAd.
     */
    public static InterstitialAd getFullScreenAd(Activity activity) {
        InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        if (isDebugBuild()) {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        } else {
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }
        return mInterstitialAd;

    }

    /**
     * Does nothing in debug builds or when the remote config's interstitial feature is off;
     * otherwise starts a load and shows the ad as soon as it has loaded.
     */
    public static void loadAd(final InterstitialAd mInterstitialAd) {
        if(isDebugBuild()){
            return;
        }
        if (!AppConfig.getInstance().getConfig().getFeatures().getInterstitialAd().isShow()) {
            return;
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
            }
        });
    }

    /**
     * Ads are off only when the stored gender equals Female, ignoring case; a null gender or any
     * exception keeps them on.
     */
    public static boolean isAdEnable() {
        try {
            String gender = FacebookLoginResult.getInstance().getGender();
            if (gender != null) {
                return !gender.equalsIgnoreCase("Female");
            }
        } catch (Exception e) {
            return true;
        }
        return true;

    }

    /**
     * Sends a type 2 notification request to user_id with a message naming the stored address;
     * nothing is sent for an empty user_id. Replies with STATUS 0 or 7 are logged, others are
     * dropped.
     */
    public static void sendNotiToAdmin(final String user_id) {
        if (TextUtils.isEmpty(user_id))
            return;

        Uri.Builder b = new Uri.Builder();
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("send_noti.jsp")
                .appendQueryParameter("auth_id", UserProfile.getInstance().getUID())
                .appendQueryParameter("user_id", user_id)
                .appendQueryParameter("from_name", FacebookLoginResult.getInstance().getName())
                .appendQueryParameter("type", "2")
                .appendQueryParameter("viewType", "2")
                .appendQueryParameter("msg", "Hye I just open the app, i am from " + FacebookLoginResult.getInstance().getAddress());
        String url = b.build().toString().replace("%3A",":");
        showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("STATUS").equals("0") || jObj.getString("STATUS").equals("7")) {
                                showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.getString("MSG"));
                            }

                        } catch (Exception e) {
                            showLog(TAG, "Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG, "Error: " + error.getMessage());

            }
        });
        getRequestQueue(AllFunctions.getContext()).add(stringRequest);
    }

    /**
     * Skips everything when isAdEnable is false or in a debug build; otherwise loads a banner and
     * makes the view visible once an ad arrives, leaving it unchanged on failure.
     */
    public static void initializeBannerAd(final AdView adView) {
        if (!isAdEnable())
            return;

        if (isDebugBuild()) {
        } else {
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                }
            });
        }
    }


    /**
     * Capitalizes each space-separated word and lowers the rest, so hELLO wORLD gives Hello World;
     * null or empty input gives an empty string.
     */
    public static String convertStringToCamelCase(String str) {
        if (TextUtils.isEmpty(str))
            return "";

        // Capitalize the first letter of each space-separated word
        StringBuilder camelCase = new StringBuilder(str.length());
        String[] words = str.split(" ");
        for (String word : words) {
            if (!word.isEmpty()) {
                camelCase.append(word.substring(0, 1).toUpperCase());
                camelCase.append(word.substring(1).toLowerCase());
            }
            // A space follows each word until the output reaches the input's length, which
            // rebuilds runs of spaces: a, two spaces, b gives A, two spaces, B, with no trailing
            // space.
            if (!(camelCase.length() == str.length()))
                camelCase.append(" ");
        }
        return camelCase.toString();
    }

    /**
     * Outcome callback for get_user_list.
     */
    public static interface ApiCallBack {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Returns the first word_count space-separated words joined by single spaces, so one two three
     * four with 2 gives one two. A sentence with fewer words comes back unchanged, and an empty
     * word from a double space ends the result early.
     */
    public static String getWordsFromSentence(String sentence, int word_count) {
        if (TextUtils.isEmpty(sentence))
            return "";

        String[] words = sentence.split(" ");
        if (words.length < word_count)
            return sentence;

        String words_to_ret = "";
        for (int i = 0; i < word_count; i++) {
            if (!TextUtils.isEmpty(words[i])) {
                words_to_ret += " " + words[i];
            } else {
                // With a, two spaces, b c and a count of 3, the empty second word stops the loop
                // and a is returned.
                return words_to_ret.trim();
            }
        }
        return words_to_ret.trim();
    }


    /**
     * Replaces the process-wide default handler for uncaught exceptions with one bound to this
     * activity; a later call replaces it again.
     */
    public static void startCrashHandler(Activity activity) {
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(activity));
    }

    /**
     * Persists the profile, picture info, messages, chat lists, block list and notification list,
     * in that order.
     */
    public static void saveAllData() {
        FacebookLoginResult.getInstance().saveData();
        UserInfo.getInstance().saveData();
        UserMessages.saveData();
        UserChatLists.getInstance().saveData();
        BlockUserList.getInstance().saveData();
        NotificationList.getInstance().saveData();
    }

    /**
     * Constant false: showLog stays silent, the second interstitial ID is used, and banner,
     * interstitial and remote config all take their release paths.
     */
    public static boolean isDebugBuild() {
        return false;
    }

    /**
     * Removes a shown notification by ID through the application context; failures are printed.
     */
    public static void cancelNotification(int id){
        try{
            NotificationManager nManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(id);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Fetches Firebase Remote Config, activates it and passes the my_config string to the
     * callback. On failure both listeners run, so callback.onFailure is called twice: first with
     * the exception message, then with Parsing fail.
     */
    public static void fetchRemoteConfig(final FirebaseCallback callback) {

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        Task<Void> fetch;

        // fetch(0) ignores the cache and contacts the server; plain fetch uses the default cache
        // expiry, so a recent fetch is served from cache. With isDebugBuild false, the cached path
        // is taken.
        if(isDebugBuild()){
            fetch =mFirebaseRemoteConfig.fetch(0);
        }else {
            fetch =mFirebaseRemoteConfig.fetch();
        }

        fetch.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                callback.onFailure(e.getMessage());
            }
        }).addOnCompleteListener(

                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activation comes before getString; otherwise the read would return
                            // the previously active values.
                            mFirebaseRemoteConfig.activateFetched();
                            callback.onSuccess(mFirebaseRemoteConfig.getString("my_config"));
                        } else {
                            callback.onFailure("Parsing fail");
                        }
                    }
                });

    }




}
