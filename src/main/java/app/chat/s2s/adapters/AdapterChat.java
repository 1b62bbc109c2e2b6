/*
 * Shows one chat conversation in a RecyclerView, one row per Message from a list the caller
 * supplies. Each message reports its own view type, and onCreateViewHolder maps types 1 to 5 to a
 * layout and holder: outgoing text, incoming text, other text, outgoing image and incoming image.
 * onBindViewHolder fills the holder by posting work to a background task, which posts it back to
 * the UI thread. It also makes image taps open ImageClass and gives every row a long press that
 * opens a delete dialog. The Callback given to the constructor does the actual deletion, using the
 * friend id that was also passed in.
 */
package app.chat.s2s.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.ImageClass;
import app.chat.s2s.R;
import app.chat.s2s.dataModel.Message;
import app.chat.s2s.utils.FontClass;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class AdapterChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, and setMessages replaces it whole. Null
     * is allowed, and getItemCount then reports 0.
     */
    private List<Message> messageList = null;
    private Context context;
    private Activity activity;
    /**
     * Passed unchanged to Callback.deleteItem as the user id for every message deleted from this
     * screen.
     */
    private String friendId;
    private RecyclerView.Adapter adapter;
    private Callback callback;


    /**
     * activity is used for runOnUiThread and to start ImageClass; context is used for fonts, image
     * loading and the delete dialog.
     */
    public AdapterChat(Context context, Activity activity, List<Message> messageList, String friendId, Callback callback) {
        this.context = context;
        this.activity = activity;
        this.messageList = messageList;
        this.friendId = friendId;
        this.adapter = this;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 1 to 5 are mapped. Any other value leaves this null, and null is what
        // gets returned.
        RecyclerView.ViewHolder viewHolder = null;

        // viewType is the message's view type (see getItemViewType)
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_outgoing_message, parent, false);
                viewHolder = new ViewHolderOutgoingMessage(v1);
                break;

            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_incoming_message, parent, false);
                viewHolder = new ViewHolderIncomingMessage(v2);
                break;

            case 3:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_other_message, parent, false);
                viewHolder = new ViewHolderOtherMessage(v3);
                break;

            case 4:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_outgoing_image_message, parent, false);
                viewHolder = new ViewHolderOutgoingImageMessage(v4);
                break;

            case 5:
                View v5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_incoming_image_message, parent, false);
                viewHolder = new ViewHolderIncomingImageMessage(v5);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Declared final because the posted runnables and the click listeners below read it after
        // this method has returned.
        final Message message = messageList.get(position);

        if (holder instanceof ViewHolderIncomingMessage) {

            // The views are filled later, not during this call. The task runs on a background
            // thread and only posts the UI work back through runOnUiThread, so the text appears
            // after onBindViewHolder has returned.
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewHolderIncomingMessage) holder).message.setText(message.getMessage());
                            ((ViewHolderIncomingMessage) holder).time.setText(AllFunctions.getFormattedTime(message.getUnix_time()));
                        }
                    });
                }
            });
        } else if (holder instanceof ViewHolderOutgoingMessage) {
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewHolderOutgoingMessage viewHolderOutgoingMessage = (ViewHolderOutgoingMessage) holder;

                            viewHolderOutgoingMessage.message.setText(message.getMessage());
                            viewHolderOutgoingMessage.time.setText(AllFunctions.getFormattedTime(message.getUnix_time()));

                            // Status 1 shows the success icon, 3 the progress bar, and 2 the
                            // failure icon; any other value hides all three. Each branch sets all
                            // three views, because a recycled holder may still show the state of
                            // an earlier outgoing message.
                            if (message.getStatus() == 1) {
                                viewHolderOutgoingMessage.icon_fails.setVisibility(View.GONE);
                                viewHolderOutgoingMessage.icon_success.setVisibility(View.VISIBLE);
                                viewHolderOutgoingMessage.progressBar.setVisibility(View.GONE);
                            } else if (message.getStatus() == 3) {
                                viewHolderOutgoingMessage.icon_fails.setVisibility(View.GONE);
                                viewHolderOutgoingMessage.icon_success.setVisibility(View.GONE);
                                viewHolderOutgoingMessage.progressBar.setVisibility(View.VISIBLE);
                            } else if (message.getStatus() == 2) {
                                viewHolderOutgoingMessage.icon_fails.setVisibility(View.VISIBLE);
                                viewHolderOutgoingMessage.icon_success.setVisibility(View.GONE);
                                viewHolderOutgoingMessage.progressBar.setVisibility(View.GONE);
                                // This overwrites the formatted time set just above, so a failed
                                // message shows "Fails" where its time would be.
                                viewHolderOutgoingMessage.time.setText("Fails");
                            } else {
                                viewHolderOutgoingMessage.icon_fails.setVisibility(View.GONE);
                                viewHolderOutgoingMessage.icon_success.setVisibility(View.GONE);
                                viewHolderOutgoingMessage.progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        } else if (holder instanceof ViewHolderOtherMessage) {
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewHolderOtherMessage) holder).message.setText(message.getMessage());
                        }
                    });
                }
            });
        } else if (holder instanceof ViewHolderIncomingImageMessage) {
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewHolderIncomingImageMessage) holder).time.setText(AllFunctions.getFormattedTime(message.getUnix_time()));
                            // For image messages the message text is the image reference handed to
                            // loadImage, and the same text is later passed to ImageClass.
                            AllFunctions.loadImage(context, message.getMessage(), ((ViewHolderIncomingImageMessage) holder).message, "");
                        }
                    });
                }
            });

            ((ViewHolderIncomingImageMessage) holder).message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image opens ImageClass with the message text under the
                    // IMAGE_STRING extra, the same key AdapterChatUserList uses for profile
                    // pictures.
                    Intent intent = new Intent(activity, ImageClass.class);
                    intent.putExtra("app.chat.letschat.IMAGE_STRING", message.getMessage());
                    activity.startActivity(intent);
                }
            });

        } else if (holder instanceof ViewHolderOutgoingImageMessage) {
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AllFunctions.loadImage(context, message.getMessage(), ((ViewHolderOutgoingImageMessage) holder).message, "");
                            ((ViewHolderOutgoingImageMessage) holder).time.setText(AllFunctions.getFormattedTime(message.getUnix_time()));
                        }
                    });
                }
            });

            ((ViewHolderOutgoingImageMessage) holder).message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ImageClass.class);
                    intent.putExtra("app.chat.letschat.IMAGE_STRING", message.getMessage());
                    activity.startActivity(intent);
                }
            });

        }

        // Set on every row, whatever its type, so any kind of message can be deleted. Returning
        // true consumes the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //delete a message
                showDeletePopup(friendId, message);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows until a list is set.
        if (messageList != null) {
            return messageList.size();
        } else {
            return 0;
        }
    }

    /**
     * Only the list reference is swapped and nothing is notified. The caller must call a notify
     * method afterwards, or the view keeps showing old rows and counts.
     */
    public void setMessages(List<Message> messages) {
        messageList = messages;
    }

    /**
     * Yes passes the id and message to the callback, which must do the removal and refresh the
     * list; the adapter itself removes nothing. No has an empty listener, so the dialog simply
     * closes.
     */
    private void showDeletePopup(final String user_id, final Message message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete this message?");
        builder.setMessage("By clicking Yes, you can delete this message or to ignore press No");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.deleteItem(user_id, message);
            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * The message's own view type, so a holder is only reused for a message of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return messageList.get(position).getViewType();
    }

    /**
     * Implemented by whoever owns the message list. deleteItem runs once per confirmed deletion,
     * on the UI thread, from the dialog's Yes button.
     */
    public interface Callback {
        void deleteItem(String user_id, Message message);
    }

    //5
    private class ViewHolderIncomingImageMessage extends RecyclerView.ViewHolder {
        View view;
        TextView time;
        ImageView message;

        /**
         * Both image holders look up the same view ids, time and message, in their own layouts.
         */
        ViewHolderIncomingImageMessage(View itemView) {
            super(itemView);
            view = itemView;
            time = itemView.findViewById(R.id.time);
            message = itemView.findViewById(R.id.message);
        }
    }

    //4
    private class ViewHolderOutgoingImageMessage extends RecyclerView.ViewHolder {
        View view;
        TextView time;
        ImageView message;

        ViewHolderOutgoingImageMessage(View itemView) {
            super(itemView);
            view = itemView;
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
        }
    }

    //2
    private class ViewHolderIncomingMessage extends RecyclerView.ViewHolder {
        View view;
        TextView time;
        EmojiconTextView message;

        ViewHolderIncomingMessage(View itemView) {
            super(itemView);
            view = itemView;
            time = itemView.findViewById(R.id.time);
            message = itemView.findViewById(R.id.message);
            // The font is applied once, when the holder is created, and stays for every message
            // later bound to it.
            message.setTypeface(FontClass.AVENIR_NEXT_MEDIUM(context));
        }
    }

    //1
    private class ViewHolderOutgoingMessage extends RecyclerView.ViewHolder {
        View view;
        TextView time;
        EmojiconTextView message;
        ProgressBar progressBar;
        /**
         * Only one of these icons or the progress bar is visible at a time, as chosen by the
         * message status in onBindViewHolder.
         */
        ImageView icon_success, icon_fails;

        ViewHolderOutgoingMessage(View itemView) {
            super(itemView);
            view = itemView;
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            progressBar = itemView.findViewById(R.id.progressBar);
            icon_success = itemView.findViewById(R.id.icon_success);
            icon_fails = itemView.findViewById(R.id.icon_fails);
            message.setTypeface(FontClass.AVENIR_NEXT_MEDIUM(context));
        }
    }

    //3
    private class ViewHolderOtherMessage extends RecyclerView.ViewHolder {
        View view;
        TextView message;

        ViewHolderOtherMessage(View itemView) {
            super(itemView);
            view = itemView;
            message = itemView.findViewById(R.id.message);
        }
    }
}
