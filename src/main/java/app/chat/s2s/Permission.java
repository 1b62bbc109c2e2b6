/*
 * Each check method passes one manifest permission to isGranted, which compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED. Nothing here asks the user.
 */
package app.chat.s2s;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the app holds a permission; asking for it is AllFunctions.requestPermission's part.
 */
public class Permission {

    public static boolean checkLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean checkStorageWritePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkStorageReadPermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(Context context, String permission) {
        // Below Android 6.0, a permission declared in the manifest is reported as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
