/*
 * Handles incoming push data messages. Each payload map is turned into JSON and read as a
 * NotificationDataModel, and messages from blocked senders are dropped. Types 1 and 2 are stored
 * as chat messages. A sender already in the chat list either refreshes the open chat screen or
 * triggers a notification, and also updates the cached chat-list row. An unknown sender becomes a
 * chat request in NotificationList. Any other type raises a generic notification with a fixed id,
 * showing the sender's name and country.
 */
package app.chat.s2s.firebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.ApplicationClass;
import app.chat.s2s.ChatActivity;
import app.chat.s2s.MainActivity;
import app.chat.s2s.SharedPreference;
import app.chat.s2s.dataModel.ChatList;
import app.chat.s2s.dataModel.Message;
import app.chat.s2s.dataModel.NotificationDataModel;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.fragments.FragmentsChats;
import app.chat.s2s.singleton.BlockUserList;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.OtherUserList;
import app.chat.s2s.singleton.UserChatLists;
import app.chat.s2s.singleton.UserMessages;
import app.chat.s2s.singleton.UserProfile;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;


import org.json.JSONArray;

@SuppressWarnings("MissingPermission")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    String title, description, image_url, summary, date, data, type, notification_id;
    Context context;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            context = getApplicationContext();
            // Sets the shared static context so helpers reached from this service have one even
            // when no activity is open.
            ApplicationClass.mainContext = getApplicationContext();
            Gson gson = new Gson();
            // The data map is written out as JSON, so values with spaces, commas or braces survive.
            String json = gson.toJson(remoteMessage.getData());
                // The same JSON is read again below as a Message and as a ChatList, so one payload
                // feeds all three models through matching field names.
                NotificationDataModel msgDm = gson.fromJson(json, NotificationDataModel.class);

            // A random id is the fallback. A numeric uid replaces it with the uid divided by one
            // billion, so uid 12345678901234 gives id 12345; a non-numeric uid keeps the random
            // id.
            int notificationId = AllFunctions.getRandomNumber();
            try {
                notificationId = (int) (Long.parseLong(msgDm.getuid()) / 1000000000);
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Checked before anything is stored, so a blocked sender leaves no message, row or
            // notification.
            if(BlockUserList.getInstance().isBlocked(msgDm.getuid()))
                return;

            if(msgDm.getType() == 2 || msgDm.getType() == 1) {
                UserMessages.addMessageToFirst(msgDm.getuid(), gson.fromJson(json, Message.class));

                // The sender's messages are written to preferences only when neither MainActivity
                // nor ChatActivity is running.
                if(!MainActivity.isActivityRunning && !ChatActivity.isActivityRunning) {
                    SharedPreference.messages(msgDm.getuid(), UserMessages.getObject(msgDm.getuid()));
                }

                if(UserChatLists.getInstance().isInChatList(msgDm.getuid())) {

                    try {
                        // If the chat screen is open with this sender, the view is refreshed
                        // instead of notifying. Any other sender triggers a notification when
                        // notifications are enabled.
                        if(!TextUtils.isEmpty(ChatActivity.chattingFriendUid)) {
                            if (msgDm.getuid().equalsIgnoreCase(ChatActivity.chattingFriendUid)) {
                                updateChats(msgDm);
                            } else if(UserProfile.getInstance().isNotificationStatus()) {
                                AllFunctions.sendMessageNotification(context, notificationId, msgDm.getName(), msgDm.getMessage(), msgDm.getViewType());
                            }
                        } else if(UserProfile.getInstance().isNotificationStatus()) {
                            AllFunctions.sendMessageNotification(context, notificationId, msgDm.getName(), msgDm.getMessage(), msgDm.getViewType());
                        }
                    } catch (Exception e) {
                        // After any exception above, the notification still goes out if enabled.
                        // updateChats runs whatever the setting, since only the notification call
                        // sits under the if.
                        if(UserProfile.getInstance().isNotificationStatus())
                            AllFunctions.sendMessageNotification(context, notificationId, msgDm.getName(), msgDm.getMessage(), msgDm.getViewType());
                            updateChats(msgDm);
                    }
                    try {
                        if(msgDm.getViewType() != 3) {
                            ChatList chatList = gson.fromJson(json, ChatList.class);
                            // View type 5 gets a fixed image text. Other types prefix the message
                            // with the sender's name, passed through getWordsFromSentence with 1
                            // and convertStringToCamelCase, then ": ". View type 3 never reaches
                            // this row update.
                            if (chatList.getViewType() == 5)
                                chatList.setLast_message("Image received");
                            else {
                                chatList.setLast_message(AllFunctions.convertStringToCamelCase(AllFunctions.getWordsFromSentence(chatList.getName(), 1)) + ": " + chatList.getLast_message());
                            }
                            UpdateMe updateMe = OtherUserList.getInstance().getObject(msgDm.getuid());
                            if (updateMe != null) {
                                try {
                                    // profile_pic holds a JSON array of links, and its last entry
                                    // becomes the thumbnail. If parsing fails, the row keeps the
                                    // thumbnail from the payload.
                                    JSONArray jsonArray = new JSONArray(updateMe.getProfile_pic());
                                    chatList.setProfile_pic_main_thumbnail(jsonArray.getString(jsonArray.length() - 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            UserChatLists.getInstance().addChatMessage(chatList);
                            // The chat list is saved only when no activity is running, while the
                            // needToUpdateChats flag is raised in every case.
                            if(!MainActivity.isActivityRunning && !ChatActivity.isActivityRunning)
                                UserChatLists.getInstance().saveData();
                            FragmentsChats.needToUpdateChats = true;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // A sender outside the chat list becomes a chat request, built from the
                    // payload plus cached profile details when OtherUserList has them. A parse
                    // failure stops before gender, country, birth date and verification are
                    // copied.
                    try {
                        NotificationList.ChatRequestBean chatRequestBean = new NotificationList.ChatRequestBean();
                        UpdateMe updateMe = OtherUserList.getInstance().getObject(msgDm.getuid());
                        chatRequestBean.setName(msgDm.getName());
                        if (updateMe != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(updateMe.getProfile_pic());
                                chatRequestBean.setProfile_pic(jsonArray.getString(jsonArray.length() - 1));
                                chatRequestBean.setGender(updateMe.getGender());
                                chatRequestBean.setCountry(updateMe.getCountry());
                                chatRequestBean.setDob(updateMe.getDob());
                                chatRequestBean.setIs_verified(updateMe.getIs_verified());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        chatRequestBean.setUnix_time(msgDm.getUnix_time());
                        chatRequestBean.setUser_id(msgDm.getuid());

                        NotificationList.getInstance().addToChatRequest(chatRequestBean);

                        // Chat requests use the fixed id 999999999 and view type 3. They depend on
                        // the other-notification setting rather than the message one.
                        if (UserProfile.getInstance().isOtherNotificationStatus())
                            AllFunctions.sendMessageNotification(context, 999999999, "New chat request", msgDm.getName() + " wanna chat with you", 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else
                AllFunctions.otherNotification(context, 999999998, msgDm.getName(), msgDm.getCountry());
        }
    }

    /**
     * Does nothing unless a ChatActivity instance is held in the static field. A type 2 message
     * also resets its sent_message_count to 0.
     */
    public void updateChats(NotificationDataModel msgDm) {
        if (ChatActivity.chatActivity != null) {
            ChatActivity.chatActivity.updateView();
            if (msgDm.getType() == 2)
                ChatActivity.chatActivity.sent_message_count = 0;
        }
    }
}
