/*
 * Lists other users in a RecyclerView through AdapterUsers. updateData reads the cached list from
 * the OtherUserList singleton, gives the signed-in user's own record to the adapter's profile slot
 * and shows the list. When that cache is null and a connection exists, AllFunctions.get_user_list
 * is called and its success callback runs updateData again; swipe-to-refresh and the try-again
 * button use the same call. getUserList fetches the list itself with Volley, parses each JSON key
 * into an UpdateMe, then sorts and caps the result. Three helpers pick which of the list, loading
 * and no-internet layouts is visible.
 */
package app.chat.s2s.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.adapters.AdapterUsers;
import app.chat.s2s.dataModel.FacebookLoginResult;
import app.chat.s2s.dataModel.UpdateMe;
import app.chat.s2s.singleton.OtherUserList;
import app.chat.s2s.singleton.UserProfile;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FragmentUsers extends Fragment {
    final static String TAG = "FragmentUsers";
    /**
     * Static, so there is one handler field for the class; startTimeOutHandler replaces it and
     * stopTimeOutHandler removes everything queued on it.
     */
    private static Handler handler;
    /**
     * UID is matched against JSON keys in getUserList, and user_id, from FacebookLoginResult, is
     * compared with getUser_id() in updateData.
     */
    String UID, user_id;
    View mainView;
    Activity activity;
    Context context;
    FragmentUsers fragmentUsers;
    RecyclerView recycler_view;
    TextView button_try_again;
    RelativeLayout fragment_loading_screen, fragment_no_internet;
    AdapterUsers adapterUsers;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The signed-in user's own record, passed to the adapter through setMyProfile rather than
     * shown as a list row.
     */
    UpdateMe myProfile;

    public FragmentUsers() {
        // Required empty public constructor
    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Setup runs here because getView() is non-null only after onCreateView has returned;
        // mainView backs every findViewById below.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = getContext();
        fragmentUsers = this;
        mainView = getView();
        UID = UserProfile.getInstance().getUID();
        user_id = FacebookLoginResult.getInstance().getId();

        // Order matters: initializeView creates the adapter and finds swipeRefreshLayout, which
        // initializeListener and the layout helpers depend on.
        initializeView();
        setDataToView();
        initializeListener();
        // The loading layout shows first, and updateData switches to the list only when the cache
        // is non-null; with no connection, or when the first load fails, the no-internet layout
        // shows (a cached list still replaces it).
        showLoadingLayout();
        updateData();
        if (AllFunctions.checkConnection(context)) {
            // The network call runs only when no list is cached; a cached list is already shown by
            // the updateData call just above.
            if (OtherUserList.getInstance().getLIST() == null)
                AllFunctions.get_user_list(activity, new AllFunctions.ApiCallBack() {
                    @Override
                    public void onSuccess() {
                        updateData();

                    }

                    @Override
                    public void onFailure() {
                        showNoInternetLayout();
                    }
                });
        } else {
            showNoInternetLayout();
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragments_users, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initializeView() {

        // The adapter is created empty; it is attached to the RecyclerView only when updateData or
        // getUserList has data for it.
        adapterUsers = new AdapterUsers(activity, context);
        recycler_view = mainView.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view.setHasFixedSize(true);
        swipeRefreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(getResources().getString(R.string.brand_color_string)));
        fragment_loading_screen = mainView.findViewById(R.id.fragment_loading_screen);
        fragment_no_internet = mainView.findViewById(R.id.fragment_no_internet);
        // The retry button lives inside the no-internet layout, so it is looked up from that view.
        button_try_again = fragment_no_internet.findViewById(R.id.button_try_again);


    }


    public void getUserList(final Activity activity) {
        // final so the response listener can fill it; it is cleared at the start of each response.
        final List<UpdateMe> updateMeList = new ArrayList<>();
        String url = getString(R.string.api_user_list);
        StringRequest stringRequest;
        stringRequest = new StringRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // stopTimeOutHandler also shows the no-internet layout and stops the spinner;
                    // on success, showMainLayout at the end replaces that layout, while a parse
                    // failure leaves it visible.
                    stopTimeOutHandler();
                    updateMeList.clear();
                    JSONObject json_user_list = new JSONObject(response);
                    // Each top-level key is one user record. The key equal to UID is parsed into
                    // myProfile instead of being listed, and the key equal to uid_help_user is
                    // skipped.
                    Iterator<String> json_iterator = json_user_list.keys();
                    List<String> keys = new ArrayList<>();
                    while (json_iterator.hasNext()) {
                        String key = json_iterator.next();
                        if (!key.equals(UID)) {
                            // The help account is left out of the list
                            if (!key.equals(getString(R.string.uid_help_user))) {
                                keys.add(key);
                            }

                        } else {
                            myProfile = new Gson().fromJson(json_user_list.getString(key), UpdateMe.class);
                            adapterUsers.setMyProfile(myProfile);
                        }
                    }
                    for (int i = 0; i < keys.size(); i++) {
                        updateMeList.add(new Gson().fromJson(json_user_list.getString(keys.get(i)), UpdateMe.class));
                    }
                    // Sorting uses UpdateMe's natural ordering, so UpdateMe must implement
                    // Comparable. At most the first 499 entries are kept: 620 users keep indices 0
                    // to 498.
                    Collections.sort(updateMeList);
                    List<UpdateMe> updateMeListFinal = updateMeList.size() > 499 ? updateMeList.subList(0, 499) : updateMeList;
                    adapterUsers.setData(updateMeListFinal);
                    recycler_view.setAdapter(adapterUsers);
                    adapterUsers.notifyDataSetChanged();
                    showMainLayout();
                } catch (Exception e) {
                    stopTimeOutHandler();
                    AllFunctions.showLog(TAG, "Error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            // Error handling
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors also go through stopTimeOutHandler, so they end on the
                // no-internet layout with the spinner stopped.
                stopTimeOutHandler();
                AllFunctions.showLog(TAG, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AllFunctions.getRequestQueue(activity).add(stringRequest);
    }


    private void initializeListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh reuses the shared loader. Success goes through updateData, which stops
                // the spinner only when the cached list is non-null; failure stops it directly.
                AllFunctions.get_user_list(activity, new AllFunctions.ApiCallBack() {
                    @Override
                    public void onSuccess() {
                        updateData();
                    }

                    @Override
                    public void onFailure() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        });

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry checks connectivity first; if the load fails, the no-internet layout comes
                // back so the button stays reachable.
                if (AllFunctions.checkConnection(context)) {
                    showLoadingLayout();
                    AllFunctions.get_user_list(activity, new AllFunctions.ApiCallBack() {
                        @Override
                        public void onSuccess() {
                            updateData();
                        }

                        @Override
                        public void onFailure() {
                            showNoInternetLayout();
                        }
                    });
                } else {
                    AllFunctions.showMessage(context, getString(R.string.text_no_internet_connection));
                }

            }
        });
    }

    private void startTimeOutHandler() {
        try {
            handler = new Handler();
            // Posts a runnable that stops the refresh spinner after time_out_for_loading
            // milliseconds; if the setup throws, the spinner stops at once instead.
            handler.postDelayed(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, getResources().getInteger(R.integer.time_out_for_loading));
        } catch (Exception e) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void stopTimeOutHandler() {
        try {
            showNoInternetLayout();
            swipeRefreshLayout.setRefreshing(false);
            // If handler is still null, the NullPointerException lands in the catch, which stops
            // the spinner again.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void updateData() {
        // The background task passes its work straight back to the UI thread, so reading the list
        // and updating the adapter both happen on the main thread.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<UpdateMe> updateMeList = OtherUserList.getInstance().getLIST();
                        // A null cached list leaves the layout and the spinner unchanged, which
                        // keeps the loading screen up after the first call in onActivityCreated.
                        if (updateMeList != null) {
                            // Most recently active first (UpdateMe's natural ordering)
                            Collections.sort(updateMeList);
                            for (int i = 0; i < updateMeList.size(); i++) {
                                // The signed-in user's record is found by matching getUser_id()
                                // against user_id. It becomes the adapter's profile and is removed
                                // from the list only when isDebugBuild() returns false.
                                if (updateMeList.get(i).getUser_id().equals(user_id)) {
                                    myProfile = updateMeList.get(i);
                                    adapterUsers.setMyProfile(myProfile);
                                    if(!AllFunctions.isDebugBuild())
                                    updateMeList.remove(i);
                                }
                            }
                            // The adapter receives the same list object that
                            // OtherUserList.getLIST() returned.
                            adapterUsers.setData(updateMeList);
                            recycler_view.setAdapter(adapterUsers);
                            adapterUsers.notifyDataSetChanged();
                            showMainLayout();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                });
            }
        });
    }


    private void showMainLayout() {
        // swipeRefreshLayout wraps the RecyclerView, so showing or hiding it shows or hides the
        // whole list.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        fragment_loading_screen.setVisibility(View.GONE);
        fragment_no_internet.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        swipeRefreshLayout.setVisibility(View.GONE);
        fragment_loading_screen.setVisibility(View.VISIBLE);
        fragment_no_internet.setVisibility(View.GONE);
    }

    private void showNoInternetLayout() {
        swipeRefreshLayout.setVisibility(View.GONE);
        fragment_loading_screen.setVisibility(View.GONE);
        fragment_no_internet.setVisibility(View.VISIBLE);
    }


    private void setDataToView() {
    }
}
