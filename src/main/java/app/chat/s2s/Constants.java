package app.chat.s2s;

import android.os.Environment;

public class Constants {

    /**
     * host:port of the server every *.jsp call goes to; not final because AppConfig overwrites it
     * with the fetched config's base_url. The default is the stub server on this machine.
     */
    public static String SERVERIPADDRESS = "127.0.0.1:8080";

    // Folder AllFunctions.createImageFile() makes the camera pictures in (before Android 6)
    public static final String IMAGE_PATH_CAMERA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/app.chat.s2s";
}
