// Stand-in for Firebase Remote Config: values from the class path resource /remote_config.properties
// (stubs/firebase), a System property remote_config.<key> overriding; fetch always succeeds at once.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Properties values = new Properties();

    private FirebaseRemoteConfig() {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            if (in != null)
                values.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch() {
        // Completes at once without contacting any server, unlike Firebase, whose fetch downloads
        // values and can fail; activateFetched likewise always answers true.
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return true;
    }

    public String getString(String key) {
        return System.getProperty("remote_config." + key, values.getProperty(key, ""));
    }
}
