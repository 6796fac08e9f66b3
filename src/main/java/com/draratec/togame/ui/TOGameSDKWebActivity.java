/*
 * Shows the page whose address arrives as a string extra under TOGameSDKConfig.HTTP_URL, with
 * JavaScript enabled, in a web view without a title bar. The close button finishes the activity,
 * and onDestroy destroys the web view before calling super.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;

import com.draratec.togame.R;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.ui.view.TOGameSDKProgressWebView;

/**
 * Full-screen web page for the URL in the extra TOGameSDKConfig.HTTP_URL; close finishes it.
 */
public class TOGameSDKWebActivity extends Activity implements View.OnClickListener {

    private TOGameSDKProgressWebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.t1g_webview);

        findViewById(R.id.t1gIvClose).setOnClickListener(this);
        wv = (TOGameSDKProgressWebView) findViewById(R.id.t1gWv);

        wv.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(getIntent().getStringExtra(TOGameSDKConfig.HTTP_URL));
    }

    @Override
    protected void onDestroy() {
        wv.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            finish();
        }
    }
}
