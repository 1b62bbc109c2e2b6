/*
 * Shows a list of user entries as rows with name, a "gender, age, country" line, last update time,
 * a profile picture and a verified badge, and opens that user's profile when a row is tapped.
 * Callers hand the list in through setData, and the adapter reads it at bind time and again at
 * click time. Each bind hands its view work to a background task that immediately posts it back to
 * the UI thread, so rows are filled shortly after onBindViewHolder returns. The picture first
 * comes from the entry's own JSON list of pictures or a gender placeholder, and for verified users
 * it is then replaced by an image from the OtherUserInfo cache.
 */
package app.chat.s2s.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.UserInfo;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.fragments.FragmentOtherUserProfile;
import app.chat.s2s.singleton.OtherUserInfo;

import java.util.List;

import org.json.JSONArray;

public class AdapterUsers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private Context context;
    /**
     * Stays null until setData is called; getItemCount turns that into an empty list.
     */
    private List<UpdateMe> updateMeList = null;
    private UpdateMe myProfile = null;

    public AdapterUsers(@NonNull Activity activity, @NonNull Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_layout_user_list, parent, false);
        return new ViewHolderUserProfile(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        // The entry is read on the binding thread, before the work is posted, so the posted code
        // uses this entry even if the list changes meanwhile.
        final UpdateMe updateMe = updateMeList.get(pos);
        if (holder instanceof ViewHolderUserProfile) {
            // The background task does nothing but post back to the UI thread, because views may
            // only be changed there.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ((ViewHolderUserProfile) holder).user_name.setText(updateMe.getName());
                            ((ViewHolderUserProfile) holder).user_details.setText(updateMe.getGender() + ", " + AllFunctions.calculateAge(updateMe.getDob()) + ", " + updateMe.getCountry());
                            ((ViewHolderUserProfile) holder).user_last_update_time.setText(AllFunctions.getFormattedTime(updateMe.getLast_time()));
                            try {
                                // The picture field holds a JSON array string and the last element
                                // is shown, e.g. ["a.jpg","b.jpg"] gives "b.jpg". An empty array
                                // makes getString(-1) throw, which lands in the catch and shows a
                                // placeholder.
                                JSONArray jsonArray = new JSONArray(updateMe.getProfile_pic());
                                String profile_pic = jsonArray.getString(jsonArray.length() - 1);
                                if (!TextUtils.isEmpty(profile_pic))
                                    AllFunctions.loadImage(context, profile_pic, ((ViewHolderUserProfile) holder).profile_pic, updateMe.getGender());
                                else if (!TextUtils.isEmpty(updateMe.getGender())) {
                                    // Gender is matched case-insensitively against "female"; any
                                    // other non-empty value gets the generic placeholder.
                                    if ("female".equalsIgnoreCase(updateMe.getGender())) {
                                        ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.female_place_holder);
                                    } else {
                                        ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                                    }
                                } else
                                    ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                            } catch (Exception e) {
                                // Any exception while parsing or loading the picture falls back to
                                // the same gender-based placeholder.
                                if (!TextUtils.isEmpty(updateMe.getGender())) {
                                    if ("female".equalsIgnoreCase(updateMe.getGender())) {
                                        ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.female_place_holder);
                                    } else {
                                        ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                                    }
                                } else
                                    ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                            }
                            Log.d(updateMe.getName(), String.valueOf(updateMe.getProfile_pic()));
                            // The badge is shown only when the flag is exactly the string "1"; any
                            // other value hides it, which also resets a reused row.
                            if (updateMe.getIs_verified().equals("1")) {
                                ((ViewHolderUserProfile) holder).logo_verified.setVisibility(View.VISIBLE);
                                // For verified users the cached OtherUserInfo entry overrides the
                                // picture set above: getPpmtImage is tried first, then
                                // getPpmImage, then the placeholder, and a missing cache entry
                                // also gives the placeholder.
                                UserInfo userInfo = OtherUserInfo.getObject(updateMe.getUser_id());
                                if (userInfo != null) {
                                    if (!TextUtils.isEmpty(userInfo.getPpmtImage())) {
                                        AllFunctions.loadImage(context, userInfo.getPpmtImage(), ((ViewHolderUserProfile) holder).profile_pic, updateMe.getGender());
                                    } else if (!TextUtils.isEmpty(userInfo.getPpmImage())) {
                                        AllFunctions.loadImage(context, userInfo.getPpmImage(), ((ViewHolderUserProfile) holder).profile_pic, updateMe.getGender());
                                    } else {
                                        if (!TextUtils.isEmpty(updateMe.getGender())) {
                                            if ("female".equalsIgnoreCase(updateMe.getGender())) {
                                                ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.female_place_holder);
                                            } else {
                                                ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                                            }
                                        } else
                                            ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                                    }
                                }
                                else {
                                    if (!TextUtils.isEmpty(updateMe.getGender())) {
                                        if ("female".equalsIgnoreCase(updateMe.getGender())) {
                                            ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.female_place_holder);
                                        } else {
                                            ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                                        }
                                    } else
                                        ((ViewHolderUserProfile) holder).profile_pic.setImageResource(R.drawable.place_holder);
                                }

                            } else {
                                ((ViewHolderUserProfile) holder).logo_verified.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
            // The list is read again when the row is tapped, so if setData has replaced it, pos is
            // looked up in the new list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(FragmentOtherUserProfile.getIntent(activity, updateMeList.get(pos).getUser_id()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (updateMeList != null)
            return updateMeList.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    /**
     * Only stores the reference; the RecyclerView shows the new list once one of the adapter's
     * notify methods is called.
     */
    public void setData(List<UpdateMe> updateMeList) {
        this.updateMeList = updateMeList;
    }

    public void setMyProfile(UpdateMe myProfile) {
        this.myProfile = myProfile;
    }

    /**
     * Caches the row's child views, found once per inflated row.
     */
    private class ViewHolderUserProfile extends RecyclerView.ViewHolder {
        View itemView;
        ImageView profile_pic;
        TextView user_name;
        TextView user_details;
        TextView user_last_update_time;
        ImageView logo_verified;

        private ViewHolderUserProfile(View itemView) {
            super(itemView);
            this.itemView = itemView;
            profile_pic = itemView.findViewById(R.id.profile_pic);
            user_name = itemView.findViewById(R.id.user_name);
            user_details = itemView.findViewById(R.id.user_details);
            user_last_update_time = itemView.findViewById(R.id.user_last_update_time);
            logo_verified = itemView.findViewById(R.id.logo_verified);
        }
    }

}
