/*
 * Receives refreshed push tokens and saves each one in preferences. Once a real user id is set and
 * a connection is available, it asks AllFunctions to send the token on.
 */
package app.chat.s2s.firebase;

import android.content.Context;
import android.util.Log;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.SharedPreference;
import app.chat.s2s.singleton.UserProfile;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

@SuppressWarnings("MissingPermission")
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    Context context;

    @Override
    public void onTokenRefresh() {
        context = getApplicationContext();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if(AllFunctions.isDebugBuild())
            Log.d(TAG, "Refreshed token received");

        SharedPreference.firebaseToken(context, refreshedToken);

        // The token is already saved locally; the update is skipped while the uid is the
        // placeholder "temp" or there is no connection.
        if(!UserProfile.getInstance().getUID().equals("temp") && AllFunctions.checkConnection())
            AllFunctions.updateFcmToken();
    }
}
