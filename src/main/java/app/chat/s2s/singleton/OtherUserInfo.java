/*
 * Caches other users' UserInfo records by uid in a static map that is backed by SharedPreference.
 * addObject writes to the stored preference and then to the map. getObject serves from the map and
 * otherwise loads from SharedPreference, caching what it gets.
 */
package app.chat.s2s.singleton;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.SharedPreference;
import app.chat.s2s.UserInfo;

import java.util.HashMap;

public class OtherUserInfo {
    private static HashMap<String, UserInfo> otherUserProfile;
    public final static String TAG = "OtherUserInfo";


    /**
     * Created on first use; the class is used only through static methods.
     */
    private static HashMap<String, UserInfo> getOtherUserProfile() {
        if (otherUserProfile == null) {
            otherUserProfile = new HashMap<>();
        }
        return otherUserProfile;
    }

    public static void addObject(String uid, UserInfo info) {
        try {
            if (getOtherUserProfile().containsKey(uid)) {
                getOtherUserProfile().remove(uid);
            }
        } catch (Exception e) {
            AllFunctions.showLog(TAG, e.getMessage());
            e.printStackTrace();
        }
        // Storage is written before the map; if this throws, uid has already been removed from the
        // map and gets no new entry.
        SharedPreference.otherUserProfile(uid, info);
        getOtherUserProfile().put(uid, info);
    }

    public static UserInfo getObject(String uid) {
        UserInfo info = null;
        try {
            if (getOtherUserProfile().containsKey(uid)) {
                info = getOtherUserProfile().get(uid);
            }
        } catch (Exception e) {
            AllFunctions.showLog(TAG, e.getMessage());
            e.printStackTrace();
        }
        if (info == null) {
            try {
                // Whatever storage returns, null included, is put under uid. A null entry leaves
                // info null, so later calls read storage again.
                getOtherUserProfile().put(uid, SharedPreference.otherUserProfile(uid));
                info = getOtherUserProfile().get(uid);
            } catch (Exception e) {
                AllFunctions.showLog(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return info;
    }
}
