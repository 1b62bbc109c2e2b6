/*
 * Builds HTTP GET URLs for the chat backend, sends them through Volley and reports each result to
 * a NetworkCallback. Each public CALL method starts from getBuilder, adds a path from API and
 * query parameters named in KEY, turns the result into a string with getUrlString and passes it to
 * performGetCall. performGetCall queues a StringRequest on the application-wide request queue.
 * Results come back through Volley's listeners, and logging goes through showLog, which prints
 * only in debug builds.
 */
package app.chat.s2s.kotlin;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.ApplicationClass;
import app.chat.s2s.Constants;
import app.chat.s2s.dataModel.FacebookLoginResult;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class NetworkHandler {

    private static String SCHEME = "http";
    private static String SERVER_IP_ADDRESS = "203.0.113.10:8080";
    private static final String TAG = NetworkHandler.class.getSimpleName();


    /**
     * No instances; every member is reached statically.
     */
    private NetworkHandler() {
    }

    private static Uri.Builder getBuilder () {
        return new Uri.Builder()
                        .scheme(SCHEME)
                        .authority(Constants.SERVERIPADDRESS);
    }

    /**
     * Uri.Builder percent-encodes the colon of a host:port authority, so host:8080 comes out as
     * host%3A8080. Replacing every %3A brings the colon back, and it also decodes any encoded
     * colon inside query values.
     */
    private static String getUrlString (Uri.Builder builder) {
        return   builder.build().
                    toString()
                    .replace("%3A",":");
    }


    private static void performGetCall(String url, final NetworkCallback callback) {

        showLog(TAG,"Url "+ url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG,"Response  "+ response);
                        // The raw response body is passed on unparsed; callers decode it
                        // themselves.
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog(TAG,"Error: " + error.getMessage());
                // Only the error message reaches the caller, not the status code or the body.
                callback.onFailure(error.getMessage());
            }
        });
        //Adding request to the queue
        AllFunctions.getRequestQueue(getContext()).add(stringRequest);
    }

    private static Context getContext () {
        return ApplicationClass.mainContext;
    }

    public static void showLog (String TAG, String message) {
        if (AllFunctions.isDebugBuild()) {
            Log.d(TAG, message);
        }
    }

    public interface NetworkCallback {
        void onSuccess (String response);
        void onFailure (String error);
    }


    public static class CALL {
        /**
         * Requests check_user.jsp with the given UID as the auth_id parameter.
         */
        public static void checkUser (String UID, NetworkCallback callback) {
            performGetCall(getUrlString(
                                    getBuilder()
                                            .appendPath(API.CHECK_USER)
                                            .appendQueryParameter(KEY.auth_id,UID)
                            ),callback);
        }


        /**
         * Reads every value from the FacebookLoginResult singleton when called, so that singleton
         * must be filled first. Each getter becomes one query parameter of create_user.jsp.
         */
        public static void addUser (final NetworkCallback callback) {
            FacebookLoginResult facebookLoginResult = FacebookLoginResult.getInstance();
            performGetCall(getUrlString(
                    getBuilder()
                            .appendPath(API.API_ADD_ME)
                            .appendQueryParameter(KEY.country,facebookLoginResult.getCountry())
                            .appendQueryParameter(KEY.dob,facebookLoginResult.getDate_of_birth())
                            .appendQueryParameter(KEY.gender,facebookLoginResult.getGender())
                            .appendQueryParameter(KEY.mobile_no,facebookLoginResult.getEmail())
                            .appendQueryParameter(KEY.name,facebookLoginResult.getName())
                            .appendQueryParameter(KEY.lat_lng,facebookLoginResult.getLocation())
                            .appendQueryParameter(KEY.address,facebookLoginResult.getAddress())
                            .appendQueryParameter(KEY.auth_id,facebookLoginResult.getUid())

            ),callback);
        }
    }



    /**
     * Query parameter names that the server reads.
     */
    private static class KEY {
        private static String auth_id = "auth_id";
        private static String name = "name";
        private static String lat_lng = "lat_lng";
        private static String address = "address";
        private static String gender = "gender";
        private static String dob = "dob";
        private static String country = "country";
        private static String mobile_no = "mobile_no";
    }

    public static class API {
        static final String CHECK_USER = "check_user.jsp";
        static final String API_ADD_ME = "create_user.jsp";
    }


}
