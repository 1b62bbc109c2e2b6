/*
 * Builds a JSON object from FacebookLoginResult and the UserInfo thumbnails, then PUTs it with
 * Volley to users/<uid>.json under the firebase_database_url resource. Because it is a PUT, the
 * whole record at that path is replaced. The reply and any error are only logged, and nothing is
 * retried.
 */
package app.chat.s2s;

import android.content.Context;

import app.chat.s2s.dataModel.FacebookLoginResult;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the user's record into the Firebase Realtime Database through its REST form, in the
 * shape FragmentUsers reads back as an UpdateMe.
 */
public class FirebaseDatabaseHandler {

    private static final String TAG = "FirebaseDatabaseHandler";

    public static void addNewUser(Context context, FacebookLoginResult facebookLoginResult, String uid) {
        final JSONObject user = new JSONObject();
        try {
            JSONArray ppmt = UserInfo.getInstance().getPpmt();
            user.put("user_id", facebookLoginResult.getId());
            user.put("name", facebookLoginResult.getName());
            user.put("gender", facebookLoginResult.getGender());
            user.put("dob", facebookLoginResult.getDate_of_birth());
            user.put("country", facebookLoginResult.getCountry());
            user.put("last_time", String.valueOf(System.currentTimeMillis()));
            // Holds the thumbnail list as the text of a JSON array, such as ["t1.jpg"], or "" when
            // there are none; ChatActivity.setDataToView takes the last entry of that form.
            user.put("profile_pic", ppmt != null && ppmt.length() > 0 ? ppmt.toString() : "");
            // Stored as the strings "1" or "0", not as a boolean.
            user.put("is_verified", facebookLoginResult.isHasVerifiedProfilePic() ? "1" : "0");
        } catch (JSONException e) {
            AllFunctions.showLog(TAG, "Error: " + e.getMessage());
        }

        String url = context.getString(R.string.firebase_database_url) + "/users/" + uid + ".json";
        AllFunctions.showLog(TAG, "URl : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AllFunctions.showLog(TAG, "User saved: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AllFunctions.showLog(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                // StringRequest would otherwise take its body from getParams, which is empty here,
                // so the JSON is sent as UTF-8 bytes instead.
                return user.toString().getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        AllFunctions.getRequestQueue(context).add(stringRequest);
    }
}
