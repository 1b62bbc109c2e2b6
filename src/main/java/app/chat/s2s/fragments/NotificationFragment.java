/*
 * An activity that lists notifications. onCreate inflates the layout, finds the views and sets up
 * the toolbar and back button, then clears the new-notification state and loads data through
 * AllFunctions.get_user_list. The loading view stays up until that call reports back: success
 * attaches the adapter, and failure swaps in the no-internet view.
 */
package app.chat.s2s.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import app.chat.s2s.AllFunctions;
import app.chat.s2s.R;
import app.chat.s2s.adapters.AdapterNotification;
import app.chat.s2s.singleton.NotificationList;

public class NotificationFragment extends AppCompatActivity {

    Activity activity;
    Context context;
    View mainView;
    RecyclerView recycler_view;
    AdapterNotification adapterNotification;
    View fragment_loading_screen,fragment_no_internet;

    Toolbar toolbar;
    private ImageView toolbar_back_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification);

        activity = this;
        context = this;
        AllFunctions.startCrashHandler(activity);

        // initializeView has to run first, because setSupportActionBar and initializeListener use
        // the toolbar and back button it looks up.
        initializeView();

        setSupportActionBar(toolbar);

        initializeListener();

        setDataToView();

        // Runs on every creation, before the load result is known, so the flag and the posted
        // notification are cleared even if loading later fails.
        NotificationList.getInstance().setHasNewNotification(false);
        AllFunctions.cancelNotification(999999999);
        fragment_loading_screen.setVisibility(View.VISIBLE);
        AllFunctions.get_user_list(this, new AllFunctions.ApiCallBack() {
            @Override
            public void onSuccess() {
                // The adapter is attached only here, so after a failure the list has no adapter
                // and shows nothing.
                recycler_view.setAdapter(adapterNotification);
                fragment_loading_screen.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                // Hiding the loading view before showing the no-internet view leaves only one of
                // the two visible.
                fragment_loading_screen.setVisibility(View.GONE);
                fragment_no_internet.setVisibility(View.VISIBLE);
            }
        });
    }


    private void initializeView() {
        toolbar = findViewById(R.id.toolbar_registration);
        toolbar_back_button = findViewById(R.id.toolbar_back_button);
        //initializing adapter
        adapterNotification = new AdapterNotification(activity);
        //initializing the views
        recycler_view = findViewById(R.id.recycler_view);

        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.setHasFixedSize(true);
        fragment_loading_screen = findViewById(R.id.fragment_loading_screen);
        fragment_no_internet = findViewById(R.id.fragment_no_internet);
    }


    private void initializeListener() {
        toolbar_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setDataToView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
