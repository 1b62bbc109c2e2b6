/*
 * Holds a UID and two notification flags, loaded from SharedPreference when the single instance is
 * first created. The setters change only in-memory values; nothing here writes them back to
 * SharedPreference.
 */
package app.chat.s2s.singleton;

import app.chat.s2s.SharedPreference;

public class UserProfile {
    /**
     * Public, so callers can replace or clear it. Setting it to null makes the next getInstance
     * reload all three values from storage.
     */
    public static UserProfile instance;
    private String UID;
    private boolean notificationStatus;
    private boolean otherNotificationStatus;

    public static UserProfile getInstance() {
        if (instance == null) {
            UserProfile.instance = new UserProfile();
            instance.setUID(SharedPreference.UID());
            instance.setNotificationStatus(SharedPreference.notificationStatus());
            instance.setOtherNotificationStatus(SharedPreference.notificationStatusOther());
        }
        return instance;

    }

    public boolean isOtherNotificationStatus() {
        return otherNotificationStatus;
    }

    public void setOtherNotificationStatus(boolean otherNotificationStatus) {
        this.otherNotificationStatus = otherNotificationStatus;
    }

    public boolean isNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(boolean notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }
}
