/*
 * Reads one image URL from the intent and passes it to AllFunctions.loadImage to fill the
 * full-size ImageView. The back button only finishes the activity.
 */
package app.chat.s2s;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one picture full size: the URL (http: or file:) comes in the IMAGE_STRING extra.
 */
public class ImageClass extends AppCompatActivity {

    final String TAG = "ImageClass";
    Context context;
    ImageView image_view;
    TextView button_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_class);

        context = this;

        initializeView();
        initializeListener();
        setDataToView();
    }

    private void initializeView() {
        image_view = findViewById(R.id.image_view);
        button_back = findViewById(R.id.button_back);
    }

    private void initializeListener() {
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setDataToView() {
        // Callers must use this exact key, whose prefix differs from the app.chat.s2s.friend.*
        // keys ChatActivity reads.
        String url = getIntent().getStringExtra("app.chat.letschat.IMAGE_STRING");
        AllFunctions.showLog(TAG, "Image: " + url);
        // An empty URL leaves the placeholder
        AllFunctions.loadImage(context, url, image_view);
    }
}
