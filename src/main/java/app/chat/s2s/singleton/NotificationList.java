/*
 * Keeps the pending chat requests and a flag for unseen ones in one shared instance. getInstance
 * restores it from the preferences once and falls back to an empty instance when nothing readable
 * is stored. addToChatRequest puts a request at the front, drops any older one from the same user
 * and raises the flag, and saveData writes the shared instance back. Adding a request or clearing
 * the flag changes memory only, so saveData must follow for the change to last beyond the process.
 */
package app.chat.s2s.singleton;

import app.chat.s2s.SharedPreference;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat requests from users not in the chat list, newest first, one per user; persisted as Gson
 * JSON under "notification_list".
 */
public class NotificationList {
    /**
     * Null until the first getInstance call; after that every caller shares this one object.
     */
    private static NotificationList instance;
    private boolean hasNewNotification;
    /**
     * Null on a new instance or after reading JSON that lacks it, so code reads it through
     * getChatRequestBeans.
     */
    private List<ChatRequestBean> chatRequestBeans;

    public static NotificationList getInstance() {
        if (instance == null) {
            // A parse failure of the stored text is swallowed and ends in the empty instance
            // below.
            try {
                // Gson gives null for the "" stored when nothing was saved yet
                NotificationList.instance = new Gson().fromJson(SharedPreference.notification_list(), NotificationList.class);
            } catch (Exception ignored) {
            }
            if (instance == null) {
                NotificationList.instance = new NotificationList();
            }
        }
        return instance;
    }

    public List<ChatRequestBean> getChatRequestBeans() {
        if (chatRequestBeans == null) {
            // Created on demand and returned as the live list, so a caller's edits change the
            // shared instance.
            chatRequestBeans = new ArrayList<>();
        }
        return chatRequestBeans;
    }

    /**
     * A newer request from the same user replaces the older one.
     */
    public void addToChatRequest(ChatRequestBean chatRequestBean) {
        // Example: with [A, B] and a new request from B, B is removed at index 1 and the new one
        // is inserted at 0, giving [B-new, A]. One removal is enough because this method leaves at
        // most one entry per user.
        for (int i = 0; i < getChatRequestBeans().size(); i++) {
            if (getChatRequestBeans().get(i).getUser_id().equals(chatRequestBean.getUser_id())) {
                getChatRequestBeans().remove(i);
                break;
            }
        }
        getChatRequestBeans().add(0, chatRequestBean);
        // Raised for a replacement too, not only for a user seen for the first time.
        setHasNewNotification(true);
    }

    public boolean isHasNewNotification() {
        return hasNewNotification;
    }

    public void setHasNewNotification(boolean hasNewNotification) {
        this.hasNewNotification = hasNewNotification;
    }

    public void saveData() {
        SharedPreference.notification_list(getInstance());
    }

    public static class ChatRequestBean {
        private String name;
        private String profile_pic;
        private String gender;
        private String country;
        private String dob;
        private String is_verified;
        // Time in ms as text
        private String unix_time;
        private String user_id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProfile_pic() {
            return profile_pic;
        }

        public void setProfile_pic(String profile_pic) {
            this.profile_pic = profile_pic;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public void setIs_verified(String is_verified) {
            this.is_verified = is_verified;
        }

        public String getUnix_time() {
            return unix_time;
        }

        public void setUnix_time(String unix_time) {
            this.unix_time = unix_time;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
