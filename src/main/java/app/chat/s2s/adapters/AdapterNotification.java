/*
 * Shows pending chat requests as rows, reading them from the NotificationList singleton on every
 * count and every bind, so the adapter keeps no list of its own. Each row shows a fixed title, the
 * requester's name, the request time and a picture. Tapping a row opens the requester's profile
 * through FragmentOtherUserProfile.getIntent. When a request carries no picture, the picture is
 * taken from the requester's entry in OtherUserList.
 */
package app.chat.s2s.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.fragments.FragmentOtherUserProfile;
import app.chat.s2s.singleton.NotificationList;
import app.chat.s2s.singleton.OtherUserList;

import org.json.JSONArray;

public class AdapterNotification extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    public AdapterNotification(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int i) {
        return new ViewHolderNotification(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_layout_user_list, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Because the count comes from the singleton, changes to its list appear only after the
        // owner calls a notify method.
        return NotificationList.getInstance().getChatRequestBeans().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolderNotification holderNotification = (ViewHolderNotification) viewHolder;
        final NotificationList.ChatRequestBean chatRequestBean = NotificationList.getInstance().getChatRequestBeans().get(i);

        holderNotification.user_name.setText("New chat request");
        // The detail text names the requester; with no name it is cleared, so no text from an
        // earlier bind of this holder remains.
        if (!TextUtils.isEmpty(chatRequestBean.getName())) {
            holderNotification.user_details.setText(chatRequestBean.getName() + " wanna chat with you");
        } else {
            holderNotification.user_details.setText("");
        }

        // An empty time leaves the time view untouched.
        if (!TextUtils.isEmpty(chatRequestBean.getUnix_time())) {
            holderNotification.user_last_update_time.setText(AllFunctions.getFormattedTime(chatRequestBean.getUnix_time()));
        }

        if (!TextUtils.isEmpty(chatRequestBean.getProfile_pic())) {
            AllFunctions.loadImage(activity, chatRequestBean.getProfile_pic(), holderNotification.profile_pic, "");
        } else {
            // The fallback looks up the requester's id in OtherUserList. With no entry found, the
            // picture view is left unchanged.
            UpdateMe updateMe = OtherUserList.getInstance().getObject(chatRequestBean.getUser_id());
            if (updateMe != null) {
                try {
                    // the last entry of the stored picture list is shown
                    JSONArray jsonArray = new JSONArray(updateMe.getProfile_pic());
                    // A stored array of two entries gives index 1, the second entry. An empty
                    // array gives index -1, so getString throws, and the catch leaves the picture
                    // unchanged; text that is not a JSON array is caught the same way.
                    String url = jsonArray.getString(jsonArray.length() - 1);
                    AllFunctions.loadImage(activity, url, holderNotification.profile_pic, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        holderNotification.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built by FragmentOtherUserProfile from the activity and the
                // requester's user id.
                activity.startActivity(FragmentOtherUserProfile.getIntent(activity, chatRequestBean.getUser_id()));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are not shared between positions;
        // onCreateViewHolder ignores the type.
        return position;
    }

    private class ViewHolderNotification extends RecyclerView.ViewHolder {
        ImageView profile_pic, logo_verified;
        TextView user_name;
        TextView user_details;
        TextView user_last_update_time;
        View itemView;

        private ViewHolderNotification(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // All five views come from the shared user-list layout, though binding only fills the
            // picture and the three text views.
            profile_pic = itemView.findViewById(R.id.profile_pic);
            user_name = itemView.findViewById(R.id.user_name);
            user_details = itemView.findViewById(R.id.user_details);
            user_last_update_time = itemView.findViewById(R.id.user_last_update_time);
            logo_verified = itemView.findViewById(R.id.logo_verified);
        }
    }
}
