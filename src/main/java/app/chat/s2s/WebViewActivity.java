/*
 * Loads the page named by the url extra into a WebView. Without the extra, nothing is loaded.
 */
package app.chat.s2s;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra; links open inside the same WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    final String TAG = "WebViewActivity";
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        initializeView();
        setDataToView();
    }

    private void initializeView() {
        web_view = findViewById(R.id.web_view);
        // With a WebViewClient set, links load in this view instead of being handed to another
        // app.
        web_view.setWebViewClient(new WebViewClient());
    }

    private void setDataToView() {
        String url = getIntent().getStringExtra("url");
        AllFunctions.showLog(TAG, "URl : " + url);
        // A missing or empty extra leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            web_view.loadUrl(url);
        }
    }
}
