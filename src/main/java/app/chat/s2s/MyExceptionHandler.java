package app.chat.s2s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.chat.s2s.kotlin.AppActivity;

/**
 * Installed by AllFunctions.startCrashHandler: on an uncaught exception the start screen is
 * started afresh, then the exception goes on to the handler that was installed before.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public MyExceptionHandler(Activity activity) {
        this.context = activity.getApplicationContext();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Every screen installs one; taking over the handler an earlier one held keeps a single
        // restart per crash instead of a chain of them.
        this.previousHandler = handler instanceof MyExceptionHandler ? ((MyExceptionHandler) handler).previousHandler : handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Intent intent = new Intent(context, AppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
