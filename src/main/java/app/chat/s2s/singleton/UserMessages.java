/*
 * Caches each conversation's message list by uid in a static map. A uid's list is loaded from
 * SharedPreference on its first access, and saveData writes every cached list back. Lists are
 * newest-first: addMessageToFirst inserts at index 0, and UserChatLists reads index 0 as the
 * latest message. removeMessage matches messages by unix time and refreshes the chat summary when
 * the head is removed.
 */
package app.chat.s2s.singleton;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.SharedPreference;
import app.chat.s2s.dataModel.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserMessages {
    private static HashMap<String, List<Message>> instance;
    public final static String TAG = "UserMessages";

    public static HashMap<String, List<Message>> getInstance() {
        if (instance == null) {
            instance = new HashMap<>();
        }
        return instance;
    }

    public static void addObject(String uid, List<Message> messages) {
        try {
            if (getInstance().containsKey(uid)) {
                getInstance().remove(uid);
            }
        } catch (Exception e) {
            AllFunctions.showLog(TAG, e.getMessage());
            e.printStackTrace();
        }
        getInstance().put(uid, messages);
    }

    public static void addMessageToFirst(String uid, Message message) {
        try {
            // getObject returns the cached list itself, so the insertion changes it in place
            // before addObject stores the same reference. A null from storage is replaced by a new
            // list.
            List<Message> list = getObject(uid);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(0, message);
            UserMessages.addObject(uid, list);
        } catch (Exception e) {
            AllFunctions.showLog(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Any exception returns false, including one thrown by notifyUserLastMessageChanged after the
     * removal has happened.
     */
    public static boolean removeMessage(String UID, Message message) {
        try {
            List<Message> messages = getObject(UID);
            if (messages != null && messages.size() > 0) {
                for (int i = 0, j = messages.size(); i < j; i++) {
                    // Compares unix_time strings case-insensitively and removes only the first
                    // match. The method returns right after, so the shifted indexes are never
                    // read.
                    if (messages.get(i).getUnix_time().equalsIgnoreCase(message.getUnix_time())) {
                        messages.remove(i);
                        UserMessages.addObject(UID, messages);
                        // Removing the newest message changes the chat preview, so the summary is
                        // rebuilt from the new head while one is left.
                        if (i == 0 && !messages.isEmpty()) {
                            UserChatLists.getInstance().notifyUserLastMessageChanged(UID);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    public static List<Message> getObject(String uid) {
        List<Message> messages = null;
        try {
            if (getInstance().containsKey(uid)) {
                messages = getInstance().get(uid);
            }
        } catch (Exception e) {
            AllFunctions.showLog(TAG, e.getMessage());
            e.printStackTrace();
        }
        if (messages == null) {
            try {
                // Stored under uid even when storage gives null, so the caller receives null.
                messages = SharedPreference.messages(uid);
                getInstance().put(uid, messages);
            } catch (Exception e) {
                AllFunctions.showLog(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Writes every cached uid, including lists that were only read. A chat removed by deleteChat
     * is no longer in the map and is not rewritten.
     */
    public static void saveData() {
        for (String uid : getInstance().keySet()) {
            SharedPreference.messages(uid, getInstance().get(uid));
        }
    }

    /**
     * Acts only when uid is cached. For an uncached uid it returns false and leaves the stored
     * messages unchanged. Otherwise it stores an empty list for uid.
     */
    public static boolean deleteChat(String uid) {
        try {
            if (getInstance().containsKey(uid)) {
                getInstance().remove(uid);
                SharedPreference.messages(uid, new ArrayList<Message>());
                return true;
            }
        } catch (Exception e) {
            AllFunctions.showLog(TAG, e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
