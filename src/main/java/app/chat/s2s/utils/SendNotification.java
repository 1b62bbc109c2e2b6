/*
 * Works in two steps as an AsyncTask. doInBackground downloads and decodes the picture at msg on a
 * worker thread. onPostExecute then runs on the main thread and posts a big-picture notification
 * under id, titled title, which opens AppActivity with which_activity set to "main" when tapped.
 * The parameters passed to execute are ignored; everything comes from the constructor. A failed
 * download returns null, and the notification is still built with that null picture.
 */
package app.chat.s2s.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.kotlin.AppActivity;

import java.io.InputStream;
import java.net.URL;

/**
 * Notification of an image message: loads the picture whose URL (http: or file:) is msg, then
 * posts notification id showing it.
 */
public class SendNotification extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "SendNotification";
    private Context context;
    private String title, msg;
    /**
     * Serves as both the notification id and the PendingIntent request code. Each id therefore
     * keeps its own tap intent, and a later task with the same id replaces the earlier
     * notification.
     */
    private int id;

    public SendNotification(Context context, String title, String msg, int id) {
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.id = id;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            InputStream inputStream = new URL(msg).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            AllFunctions.showLog(TAG, "Error: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        try {
            Intent intent = new Intent(context, AppActivity.class);
            intent.putExtra("which_activity", "main");
            // FLAG_UPDATE_CURRENT puts the new extras into an existing intent with the same
            // request code instead of keeping the old ones.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, AllFunctions.NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(AllFunctions.getNotificationIcon())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result))
                    .setContentText("Image received")
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setColor(Color.parseColor(context.getString(R.string.brand_color)));

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O. Creating a channel that already
            // exists with the same id keeps the settings the user changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(AllFunctions.NOTIFICATION_CHANNEL_ID,
                        AllFunctions.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }

            notificationManager.notify(id, notificationBuilder.build());
        } catch (Exception e) {
            AllFunctions.showLog(TAG, "Error: " + e.getMessage());
        }
    }
}
