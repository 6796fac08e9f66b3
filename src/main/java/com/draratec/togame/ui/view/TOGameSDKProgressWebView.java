package com.draratec.togame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draratec.togame.utils.TOGameSDKDensityUtils;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
public class TOGameSDKProgressWebView extends WebView {

    private ProgressBar progressBar;

    public TOGameSDKProgressWebView(Context context) {
        this(context, null);
    }

    public TOGameSDKProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal style, so setProgress from 0 to 100 fills a bar.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Added as a child of the web view, full width and 3 dp high.
        addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, TOGameSDKDensityUtils.dp2px(context, 3));
        // Setting another WebChromeClient later replaces this one, and the bar stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once the page is fully loaded, shown again when the next one starts.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
