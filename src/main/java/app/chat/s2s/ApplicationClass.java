package app.chat.s2s;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

/**
 * The manifest's application: keeps the application context for the classes that have none of
 * their own (SharedPreference, AllFunctions, NetworkHandler) and the vibrator AllFunctions.vibrate
 * uses.
 */
public class ApplicationClass extends Application {

    public static Context mainContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mainContext = getApplicationContext();
        AllFunctions.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }
}
