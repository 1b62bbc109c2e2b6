/*
 * Lists the user's chats, one row per ChatList entry, showing name, last message, time and profile
 * picture. Tapping a row opens ChatActivity for that friend, and tapping the picture opens
 * ImageClass with the main picture or the thumbnail. A long press asks whether to delete the chat.
 * A confirmed delete removes the chat from the UserChatLists singleton and its messages from
 * UserMessages, then reloads the list from UserChatLists and redraws. The list arrives through
 * setData and starts as null, which shows no rows.
 */
package app.chat.s2s.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.ChatActivity;
import app.chat.s2s.ImageClass;
import app.chat.s2s.R;
import app.chat.s2s.dataModel.ChatList;
import app.chat.s2s.singleton.UserChatLists;
import app.chat.s2s.singleton.UserMessages;
import app.chat.s2s.utils.FontClass;

import java.util.List;

public class AdapterChatUserList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChatList> chatListList = null;
    private Activity activity;
    private Context context;
    /**
     * Holds this adapter so that the dialog's button listener can call notifyDataSetChanged on it.
     */
    private RecyclerView.Adapter adapter;

    public AdapterChatUserList(@NonNull Activity activity, @NonNull Context context) {
        this.activity = activity;
        this.context = context;
        adapter = this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderUserProfile(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_layout_chat_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ChatList chatList = chatListList.get(position);

        if (viewHolder instanceof ViewHolderUserProfile) {
            ((ViewHolderUserProfile) viewHolder).user_name.setText(chatList.getName());
            ((ViewHolderUserProfile) viewHolder).user_last_message.setText(chatList.getLast_message());
            ((ViewHolderUserProfile) viewHolder).user_last_msg_time.setText(AllFunctions.getFormattedTime(chatList.getUnix_time()));
            try {
                // The small picture uses the thumbnail first, then the main picture, then the
                // placeholder drawable. Any exception, such as a null field making trim throw,
                // also falls back to the placeholder.
                if (!TextUtils.isEmpty(chatList.getProfile_pic_main_thumbnail().trim())) {
                    AllFunctions.loadImage(context, chatList.getProfile_pic_main_thumbnail(), ((ViewHolderUserProfile) viewHolder).profile_pic);
                } else if (!TextUtils.isEmpty(chatList.getProfile_pic_main().trim())) {
                    AllFunctions.loadImage(context, chatList.getProfile_pic_main(), ((ViewHolderUserProfile) viewHolder).profile_pic);
                } else {
                    ((ViewHolderUserProfile) viewHolder).profile_pic.setImageResource(R.drawable.place_holder);
                }
            } catch (Exception e) {
                ((ViewHolderUserProfile) viewHolder).profile_pic.setImageResource(R.drawable.place_holder);
            }

            ((ViewHolderUserProfile) viewHolder).profile_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enlarged view uses the reverse order: the main picture first, then the
                    // thumbnail. With neither, a short message is shown instead of opening
                    // ImageClass.
                    if (!TextUtils.isEmpty(chatList.getProfile_pic_main())) {
                        Intent intent = new Intent(activity, ImageClass.class);
                        intent.putExtra("app.chat.letschat.IMAGE_STRING", chatList.getProfile_pic_main());
                        activity.startActivity(intent);
                    } else if (!TextUtils.isEmpty(chatList.getProfile_pic_main_thumbnail())) {
                        Intent intent = new Intent(activity, ImageClass.class);
                        intent.putExtra("app.chat.letschat.IMAGE_STRING", chatList.getProfile_pic_main_thumbnail());
                        activity.startActivity(intent);
                    } else {
                        AllFunctions.showMessage("Image not available");
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ChatActivity receives the friend's uid, name and both picture references as
                    // extras.
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("app.chat.s2s.friend.uid", chatList.getuid());
                    intent.putExtra("app.chat.s2s.friend.NAME", chatList.getName());
                    intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN", chatList.getProfile_pic_main());
                    intent.putExtra("app.chat.s2s.friend.PROFILE_PIC_MAIN_THUMBNAIL", chatList.getProfile_pic_main_thumbnail());
                    activity.startActivity(intent);
                }
            });


            ((ViewHolderUserProfile) viewHolder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //delete a chat
                    showDeletePopup(chatList.getuid());
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (chatListList != null) {
            return chatListList.size();
        } else {
            return 0;
        }
    }

    /**
     * Swaps the list reference without notifying, so the caller must trigger a refresh itself.
     */
    public void setData(List<ChatList> chatLists) {
        this.chatListList = chatLists;
    }


    private void showDeletePopup(final String user_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete this chat?");
        builder.setMessage("By clicking Yes, you can delete this chat or to ignore press No");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Messages are only deleted when the chat entry was removed. The UserMessages
                // result only decides whether a log line is written; the toast and the refresh
                // follow either way.
                if(UserChatLists.getInstance().delete(user_id)){
                    if(UserMessages.deleteChat(user_id)){
                        AllFunctions.showLog("Devon", "deleted");
                    }
                    AllFunctions.showMessage("Chat deleted");
                    // The list is read again from the singleton rather than edited in place, and
                    // then the whole view is redrawn.
                    chatListList = UserChatLists.getInstance().getChatListList();
                    adapter.notifyDataSetChanged();
                }
            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused for a different
        // position. onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }

    private class ViewHolderUserProfile extends RecyclerView.ViewHolder {
        ImageView profile_pic;
        TextView user_name;
        TextView user_last_message;
        TextView user_last_msg_time;
        /**
         * Holds the same view as the inherited itemView.
         */
        View itemView;

        private ViewHolderUserProfile(View itemView) {
            super(itemView);
            this.itemView = itemView;
            profile_pic = itemView.findViewById(R.id.profile_pic);
            user_name = itemView.findViewById(R.id.user_name);
            user_last_message = itemView.findViewById(R.id.user_last_message);
            // Only the last-message text gets the regular font, and only once, when the holder is
            // created.
            user_last_message.setTypeface(FontClass.AVENIR_NEXT_REGULAR(activity));
            user_last_msg_time = itemView.findViewById(R.id.user_last_msg_time);
        }
    }
}
