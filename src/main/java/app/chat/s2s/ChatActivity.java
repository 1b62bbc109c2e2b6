/*
 * Shows one conversation with the friend named by the intent extras, lists that friend's stored
 * messages, and sends new ones. Sending goes through addAndSend: it stores the message with status
 * 3, updates the chat list entry and the screen, then sendMessage makes a GET to send_noti.jsp and
 * sets status 1 or 2 from the reply. A picture is compressed, uploaded with
 * AllFunctions.uploadImage, and its download URL is sent as the message text. The static fields
 * are set in onStart and cleared in onStop, and onStop also saves the messages and chat lists.
 */
package app.chat.s2s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.chat.s2s.adapters.AdapterChat;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.dataModel.Message;
import app.chat.s2s.singleton.UserChatLists;
import app.chat.s2s.singleton.UserMessages;
import app.chat.s2s.singleton.UserProfile;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One conversation with the friend named by the extras. While it is started, the statics tell
 * MyFirebaseMessagingService which chat is open, so a push from that friend refreshes this screen.
 */
public class ChatActivity extends AppCompatActivity implements AdapterChat.Callback {

    final String TAG = "ChatActivity";
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int PICK_IMAGE_REQUEST = 121;

    /**
     * Written in onStart and cleared in onStop by the instance kept in chatActivity, so these
     * three hold meaning only while some ChatActivity is started.
     */
    public static boolean isActivityRunning = false;
    public static String chattingFriendUid = "";
    public static ChatActivity chatActivity = null;
    // Messages sent since the friend last answered; a type 2 push from the friend resets it.
    public int sent_message_count = 0;

    Activity activity;
    Context context;
    Toolbar toolbar;
    ImageView toolbar_profile_pic;
    RecyclerView recycler_view;
    EditText edit_text_message;
    ImageButton button_send, button_send_image;
    AdapterChat adapterChat;
    /**
     * Empty defaults keep these non-null when there is no bundle or a key is missing; an empty
     * friendUid is still used for the message lookup and the send URL.
     */
    String friendUid = "", friendName = "", friendPic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        activity = this;
        context = this;
        AllFunctions.startCrashHandler(activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendUid = bundle.getString("app.chat.s2s.friend.uid", "");
            friendName = bundle.getString("app.chat.s2s.friend.NAME", "");
            friendPic = bundle.getString("app.chat.s2s.friend.PROFILE_PIC_MAIN_THUMBNAIL", "");
            // The thumbnail is preferred, and the full picture is read only when the thumbnail
            // extra is empty or absent.
            if (TextUtils.isEmpty(friendPic))
                friendPic = bundle.getString("app.chat.s2s.friend.PROFILE_PIC_MAIN", "");
        }

        // The views must be found first, because the toolbar, the listeners and setDataToView all
        // use them.
        initializeView();
        setSupportActionBar(toolbar);
        AllFunctions.setUpActionbar(this, friendName);
        initializeListener();
        setDataToView();

        // Offline, no profile request is made and the toolbar keeps the picture taken from the
        // extras.
        if (AllFunctions.checkConnection()) {
            AllFunctions.getFriendProfile(activity, friendUid, this, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityRunning = true;
        chattingFriendUid = friendUid;
        chatActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so messages stored while it was hidden appear.
        updateView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Another chat may have started before this one stops; its values are kept.
        if (chatActivity == this) {
            isActivityRunning = false;
            chattingFriendUid = "";
            chatActivity = null;
        }
        // Statuses set by replies that arrive after this stop are saved only at a later save.
        UserMessages.saveData();
        UserChatLists.getInstance().saveData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initializeView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_profile_pic = findViewById(R.id.toolbar_profile_pic);
        edit_text_message = findViewById(R.id.edit_text_message);
        button_send = findViewById(R.id.button_send);
        button_send_image = findViewById(R.id.button_send_image);
        recycler_view = findViewById(R.id.recycler_view);

        // UserMessages keeps the newest message first; the reversed layout shows it at the bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setReverseLayout(true);
        recycler_view.setLayoutManager(linearLayoutManager);
        adapterChat = new AdapterChat(context, activity, null, friendUid, this);
        recycler_view.setAdapter(adapterChat);
    }

    private void initializeListener() {
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so text that is only whitespace sends nothing.
                String text = edit_text_message.getText().toString().trim();
                if (TextUtils.isEmpty(text))
                    return;
                edit_text_message.setText("");
                // View type 1 is kept locally for our own text, and type 2 is what the friend
                // receives.
                addAndSend(text, 1, 2);
            }
        });

        button_send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pick comes back to onActivityResult under PICK_IMAGE_REQUEST.
                AllFunctions.openGallary(activity, PICK_IMAGE_REQUEST);
            }
        });
    }

    private void setDataToView() {
        // A picture passed from the user list is the text of a JSON array; its last entry is used.
        try {
            // For a value such as ["a.jpg","b.jpg"], friendPic becomes "b.jpg". A plain URL fails
            // to parse and an empty array throws on index -1; in both cases friendPic is left as
            // it was.
            JSONArray jsonArray = new JSONArray(friendPic);
            friendPic = jsonArray.getString(jsonArray.length() - 1);
        } catch (Exception ignored) {
        }
        AllFunctions.loadImage(context, friendPic, toolbar_profile_pic);
    }

    /**
     * Re-reads the conversation; safe to call from any thread.
     */
    public void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterChat.setMessages(UserMessages.getObject(friendUid));
                adapterChat.notifyDataSetChanged();
                // Position 0 holds the newest message, and the reversed layout draws it at the
                // bottom, so this scrolls to the latest.
                recycler_view.scrollToPosition(0);
            }
        });
    }

    public void setUserInfo(UserInfo userInfo) {
        // Uses the thumbnail, or the main picture when the thumbnail is empty.
        AllFunctions.loadImage(context, TextUtils.isEmpty(userInfo.getPpmtImage()) ? userInfo.getPpmImage() : userInfo.getPpmtImage(), toolbar_profile_pic);
    }

    @Override
    public void deleteItem(String user_id, Message message) {
        // Removing the newest message also rebuilds the chat list entry (see removeMessage).
        UserMessages.removeMessage(user_id, message);
        updateView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a Uri is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Resolving the path, compressing and reading the bytes share one catch, so a
                // failure at any step gives the same message.
                File file = AllFunctions.getCompressedImageFile(context, new File(AllFunctions.getRealPathFromURI(context, data.getData())));
                uploadImage(AllFunctions.getByteArrayOfFile(file));
            } catch (Exception e) {
                AllFunctions.showLog(TAG, "Error: " + e.getMessage());
                AllFunctions.showMessage(context, "Unable to send image");
            }
        }
    }

    private void uploadImage(byte[] bytes) {
        if (bytes == null) {
            AllFunctions.showMessage(context, "Unable to send image");
            return;
        }
        // The upload name is our uid, "_", the current millis and ".jpg"; uid "u1" at millis 1000
        // gives "u1_1000.jpg".
        AllFunctions.uploadImage(UserProfile.getInstance().getUID() + "_" + System.currentTimeMillis() + ".jpg", bytes,
                new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        if (task.isSuccessful()) {
                            // The download URL is sent as text: view type 4 is stored locally and
                            // type 5 goes to the friend.
                            addAndSend(task.getResult().toString(), 4, 5);
                        } else {
                            AllFunctions.showMessage(context, "Unable to send image");
                        }
                    }
                });
    }

    /**
     * Keeps the message as myViewType with status 3 (sending), moves the chat list entry, then
     * sends it to the friend as sendViewType.
     */
    private void addAndSend(String text, int myViewType, int sendViewType) {
        long time = System.currentTimeMillis();
        List<Message> messages = UserMessages.getObject(friendUid);
        // Messages are told apart by their time (removeMessage), so each one gets a later time
        // than the newest.
        if (messages != null && messages.size() > 0)
            time = Math.max(time, Long.parseLong(messages.get(0).getUnix_time()) + 1);

        // Status 3 marks the message as still sending until sendMessage gets a reply.
        Message message = new Message(FacebookLoginResult.getInstance().getId(), FacebookLoginResult.getInstance().getName(), text, String.valueOf(time), myViewType, 3);
        UserMessages.addMessageToFirst(friendUid, message);
        // Runs after the message is added, so the chat list entry sees it as the last message.
        UserChatLists.getInstance().notifyUserLastMessageChanged(friendUid);
        updateView();
        sendMessage(message, sendViewType);
    }

    private void sendMessage(final Message message, int viewType) {
        // Counts every attempt, including ones that later fail.
        sent_message_count++;

        Uri.Builder b = new Uri.Builder();
        // Uri.Builder percent-encodes each query value, including the message text.
        b.scheme("http").authority(Constants.SERVERIPADDRESS).appendPath("send_noti.jsp")
                .appendQueryParameter("auth_id", UserProfile.getInstance().getUID())
                .appendQueryParameter("user_id", friendUid)
                .appendQueryParameter("from_name", FacebookLoginResult.getInstance().getName())
                .appendQueryParameter("type", "2")
                .appendQueryParameter("viewType", "" + viewType)
                .appendQueryParameter("msg", message.getMessage());
        // Every "%3A" in the built URL, those inside query values included, is turned back into
        // ":".
        String url = b.build().toString().replace("%3A",":");
        AllFunctions.showLog(TAG, "URl : "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // STATUS "0" or "7" marks the message delivered (1). Any other value,
                            // a missing key or a reply that is not JSON marks it failed (2).
                            if (jObj.getString("STATUS").equals("0") || jObj.getString("STATUS").equals("7")) {
                                message.setStatus(1);
                            } else {
                                message.setStatus(2);
                            }
                            AllFunctions.showLog(TAG, "STATUS: " + jObj.getString("STATUS") + "  MSG: " + jObj.optString("MSG"));
                        } catch (Exception e) {
                            AllFunctions.showLog(TAG, "Error: " + e.getMessage());
                            message.setStatus(2);
                        }
                        // Redraws the list so the new status shows.
                        updateView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AllFunctions.showLog(TAG, "Error: " + error.getMessage());
                // A network or HTTP error also marks the message failed.
                message.setStatus(2);
                updateView();
            }
        });
        // The request runs later on the shared queue, so the callbacks can fire after this screen
        // has stopped.
        AllFunctions.getRequestQueue(context).add(stringRequest);
    }
}
