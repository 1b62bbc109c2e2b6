/*
 * A dialog that shows an optional image, headline, description and up to two buttons, hiding each
 * part whose value is null (or zero for the image). onCreate finds the views, fills them, then
 * attaches listeners, in that order, because the later steps use the views found first. Tapping
 * the positive button acts on dialog_type: 1000, 1001 and 1002 dismiss the dialog, and 1003 opens
 * the app's store page.
 */
package app.chat.s2s.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.s2s.R;
import app.chat.s2s.utils.FontClass;

public class CustomDialog extends Dialog implements View.OnClickListener {

    public Activity activity;

    public Dialog dialog;

    public Context context;

    final String TAG = "CustomDialog";

    ImageView image_pop_up;

    int image_id;

    String headline;

    String description;

    String button_positive_text;

    String button_negative_text;

    TextView headline_pop_up;

    TextView description_pop_up;

    TextView button_positive;

    TextView button_negative;

    int dialog_type;

    public CustomDialog(@NonNull Context context, Activity activity, int image_id, String headline, String description, String button_positive_text, String button_negative_text, int dialog_type) {
        super(context);
        this.activity = activity;
        this.context = context;
        // Points to this dialog itself.
        this.dialog = this;
        this.image_id = image_id;
        this.headline = headline;
        this.description = description;
        this.button_positive_text = button_positive_text;
        this.button_negative_text = button_negative_text;
        this.dialog_type = dialog_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_layout);

        initializeView();
        setData();
        setListener();
    }

    private void initializeView() {

        image_pop_up = findViewById(R.id.image_pop_up);
        headline_pop_up = findViewById(R.id.headline_pop_up);
        description_pop_up = findViewById(R.id.description_pop_up);
        button_positive = findViewById(R.id.button_positive);
        button_positive.setTypeface(FontClass.AVENIR_NEXT_REGULAR(getContext()));
        button_negative = findViewById(R.id.button_negative);
        button_negative.setTypeface(FontClass.AVENIR_NEXT_REGULAR(getContext()));
    }

    private void setData() {

        // A resource id of 0 means no image, so the image view is removed from the layout.
        if (image_id != 0) {
            image_pop_up.setImageResource(image_id);
        } else {
            image_pop_up.setVisibility(View.GONE);
        }

        // A null text hides its view with GONE, so it takes no space; an empty string still shows
        // an empty view.
        if (headline != null) {
            headline_pop_up.setText(headline);
        } else {
            headline_pop_up.setVisibility(View.GONE);
        }

        if (description != null) {
            description_pop_up.setText(description);
        } else {
            description_pop_up.setVisibility(View.GONE);
        }

        if (button_positive_text != null) {
            button_positive.setText(button_positive_text);
        } else {
            button_positive.setVisibility(View.GONE);
        }

        if (button_negative_text != null) {
            button_negative.setText(button_negative_text);
        } else {
            button_negative.setVisibility(View.GONE);
        }


    }

    private void setListener() {

        button_positive.setOnClickListener(this);
        button_negative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the positive button's id has a case, so a tap on the negative button leaves the
        // dialog as it is.
        switch (v.getId()) {
            case R.id.button_positive:

                // Any other dialog_type does nothing on the positive button, and type 1003 opens
                // the store page without dismissing the dialog.
                if (dialog_type == 1000) {
                    dismiss();
                } else if (dialog_type == 1001) {
                    dismiss();
                } else if (dialog_type == 1002) {
                    dismiss();
                } else if (dialog_type == 1003) {
                    // Opens the store page, falling back to the web page when no store app is installed
                    final String appPackageName = activity.getPackageName();
                    try {
                        // The package name comes from the activity, so the link always points to
                        // the app that is running.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        activity.startActivity(intent);
                    }
                }

                break;
        }

    }
}
