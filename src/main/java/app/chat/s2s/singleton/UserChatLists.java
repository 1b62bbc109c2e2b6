/*
 * Maintains ChatList summaries loaded from SharedPreference on first access and saved only by
 * saveData. addChatMessage drops any entry with the same uid, appends the new one and sorts with
 * ChatList's own ordering. notifyUserLastMessageChanged builds a summary from the head of the
 * uid's UserMessages list, adds the name and thumbnail from OtherUserList, and passes it to
 * addChatMessage. isInChatList treats admin ids from AppConfig as always present.
 */
package app.chat.s2s.singleton;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.SharedPreference;
import app.chat.s2s.dataModel.ChatList;
import app.chat.s2s.dataModel.Message;
import app.chat.s2s.dataModel.UpdateMe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class UserChatLists {
    private static UserChatLists instance;
    private List<ChatList> chatListList;

    public static UserChatLists getInstance() {
        if (instance == null) {
            UserChatLists.instance = new UserChatLists();
            UserChatLists.instance.setChatListList(SharedPreference.chatLists());
        }
        return instance;
    }


    public List<ChatList> getChatListList() {
        // The stored list may be null; it is replaced by an empty list on first read.
        if (chatListList == null) {
            chatListList = new ArrayList<>();
        }
        return chatListList;
    }

    public void setChatListList(List<ChatList> chatListList) {
        this.chatListList = chatListList;
    }

    public void addChatMessage(ChatList chatList) {
        for (int i = 0; i < getInstance().getChatListList().size(); i++) {
            // Matches uids exactly and case-sensitively, unlike isInChatList. A null uid on either
            // side throws.
            if (getInstance().getChatListList().get(i).getuid().equals(chatList.getuid())) {
                getInstance().getChatListList().remove(i);
                break;
            }
        }
        getInstance().getChatListList().add(chatList);
        Collections.sort(getInstance().getChatListList());
    }

    public void saveData() {
        SharedPreference.chatList(getInstance().getChatListList());
    }

    /**
     * Removes the first exact match and returns true; it changes memory only, until saveData runs.
     */
    public boolean delete(String uid) {
        for (int i = 0; i < getInstance().getChatListList().size(); i++) {
            if (getInstance().getChatListList().get(i).getuid().equals(uid)) {
                getInstance().getChatListList().remove(i);
                return true;
            }
        }
        return false;
    }

    public void notifyUserLastMessageChanged(String uid) {
        ChatList chatList = new ChatList();
        List<Message> messages = UserMessages.getObject(uid);
        // Index 0 is the newest message because addMessageToFirst inserts there. A null or empty
        // list throws here.
        Message latestMessage = messages.get(0);
        chatList.setLast_message(latestMessage.getMessage());
        chatList.setuid(uid);
        chatList.setUnix_time(latestMessage.getUnix_time());
        chatList.setViewType(latestMessage.getViewType());
        List<UpdateMe> updateMeArrayList = OtherUserList.getInstance().getLIST();
        if (updateMeArrayList != null) {
            for (int i = 0, j = updateMeArrayList.size(); i < j; i++) {
                if (chatList.getuid().equalsIgnoreCase(updateMeArrayList.get(i).getUser_id())) {
                    try {
                        chatList.setName(updateMeArrayList.get(i).getName());
                        // profile_pic holds a JSON array string, and its last element becomes the
                        // thumbnail. On a parse error or an empty array the exception is caught,
                        // and the name set just above stays.
                        JSONArray jsonArray = new JSONArray(updateMeArrayList.get(i).getProfile_pic());
                        chatList.setProfile_pic_main_thumbnail(jsonArray.getString(jsonArray.length() - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // View types: 5 image received, 4 image sent, 1 text sent, 2 text received
        if (chatList.getViewType() == 5) {
            chatList.setLast_message("Image received");
        } else if (chatList.getViewType() == 4) {
            chatList.setLast_message("Image sent");
        } else if (chatList.getViewType() == 1) {
            chatList.setLast_message("You: " + chatList.getLast_message());
        } else if (chatList.getViewType() == 2) {
            // Received text is prefixed with the sender's name after processing by AllFunctions
            // helpers. The name is null if no matching user was found.
            chatList.setLast_message(AllFunctions.convertStringToCamelCase(AllFunctions.getWordsFromSentence(chatList.getName(), 1)) + ": " + chatList.getLast_message());
        }
        // Other view types keep the raw message text.
        addChatMessage(chatList);
    }

    public boolean isInChatList(String uid) {
        try {
            // Exceptions while reading the config are ignored, and the check falls through to the
            // chat list.
            List<String> admin_ids = AppConfig.getInstance().getConfig().getApp_base().getAdmin_ids();
            if (admin_ids != null) {
                for (int i = 0, l = admin_ids.size(); i < l; i++) {
                    if (uid.equalsIgnoreCase(admin_ids.get(i))) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        for (ChatList chatList : getInstance().getChatListList()) {
            if (uid.equalsIgnoreCase(chatList.getuid()))
                return true;
        }
        return false;
    }
}
