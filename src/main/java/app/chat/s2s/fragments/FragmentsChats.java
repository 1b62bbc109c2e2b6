/*
 * Shows the user's chat list in a RecyclerView, taking the data from the UserChatLists singleton
 * instead of fetching it. onActivityCreated sets up the views, starts a Handler task that repeats
 * itself and hooks up the retry button. Every two seconds the task refreshes the adapter, but only
 * when the static needToUpdateChats flag is set and the fragment is visible and resumed; onResume
 * refreshes without checking the flag. Only a successful updateView clears the flag, and onDestroy
 * removes the pending callbacks, which ends the loop.
 */
package app.chat.s2s.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.adapters.AdapterChatUserList;
import app.chat.s2s.dataModel.ChatList;
import app.chat.s2s.singleton.UserChatLists;
import app.chat.s2s.singleton.UserProfile;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FragmentsChats extends Fragment {
    /**
     * Raised by other code to ask for a refresh and read by the polling task. It is static, so
     * every instance shares it.
     */
    public static boolean needToUpdateChats = false;
    /**
     * Holds the instance that last ran onActivityCreated; nothing here clears it when the fragment
     * is destroyed.
     */
    public static FragmentsChats fragmentsChats;
    public static boolean isFragmentRunning = false;
    static final String TAG = "FragmentsChats";
    private static Handler handler;
    Activity activity;
    Context context;
    RecyclerView recycler_view;
    AdapterChatUserList adapterChatUserList;
    Gson gson;
    View mainView;
    String myUID = null;
    RelativeLayout fragment_loading_screen,fragment_no_internet;
    TextView button_try_again;
    Handler mHandler;

    List<ChatList> chatListList;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: initializeView creates mHandler and finds button_try_again, and
        // setDataToView and initializeListener use both.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = getContext();
        mainView = getView();
        myUID = UserProfile.getInstance().getUID();
        isFragmentRunning = true;
        initializeView();
        setDataToView();
        initializeListener();

        fragmentsChats = this;

        chatListList = UserChatLists.getInstance().getChatListList();

        // A null list means the singleton has no data yet. An empty list takes its place, and with
        // no connection the no-internet view replaces the recycler until the retry button finds a
        // connection.
        if (chatListList == null) {
            chatListList = new ArrayList<>();
            if(!AllFunctions.checkConnection(context)) {
                showNoInternetLayout();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        isFragmentRunning = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmentRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every callback, which stops the status checker; otherwise the
        // runnable would keep posting itself after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initializeView() {
        adapterChatUserList = new AdapterChatUserList(activity, context);
        recycler_view = mainView.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view.setHasFixedSize(true);
        recycler_view.setAdapter(adapterChatUserList);
        fragment_loading_screen = mainView.findViewById(R.id.fragment_loading_screen);
        fragment_no_internet = mainView.findViewById(R.id.fragment_no_internet);
        button_try_again = fragment_no_internet.findViewById(R.id.button_try_again);

        gson = new Gson();

        mHandler = new Handler();
    }

    private void setDataToView() {
        Runnable mStatusChecker = new Runnable() {
            @Override
            public void run() {
                // While the fragment is hidden or paused the check is skipped but the task is
                // still rescheduled, so a flag raised in the meantime is applied on the first tick
                // after the fragment is shown again.
                if (isVisible() && isResumed()) {
                    if (needToUpdateChats) {
                        updateView();
                    }
                }
                // Posts itself again 2 * 1000 = 2000 ms later.
                mHandler.postDelayed(this, 2 * 1000);
            }
        };
        mHandler.post(mStatusChecker);
    }

    private void initializeListener() {
        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!AllFunctions.checkConnection(context)) {
                    AllFunctions.showMessage(context,getString(R.string.text_no_internet_connection));
                } else {
                    showMainLayout();
                    updateView();
                }
            }
        });
    }

    public void updateView() {
        try {
            chatListList = UserChatLists.getInstance().getChatListList();
            // With null here the adapter keeps its old rows and the flag stays set, so the next
            // poll tries again.
            if (chatListList == null)
                return;
            adapterChatUserList.setData(chatListList);
            adapterChatUserList.notifyDataSetChanged();
            needToUpdateChats = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showMainLayout() {
        recycler_view.setVisibility(View.VISIBLE);
        fragment_loading_screen.setVisibility(View.GONE);
        fragment_no_internet.setVisibility(View.GONE);

    }

    private void showLoadingLayout() {
        recycler_view.setVisibility(View.GONE);
        fragment_loading_screen.setVisibility(View.VISIBLE);
        fragment_no_internet.setVisibility(View.GONE);
    }

    private void showNoInternetLayout() {
        recycler_view.setVisibility(View.GONE);
        fragment_loading_screen.setVisibility(View.GONE);
        fragment_no_internet.setVisibility(View.VISIBLE);
    }

}
