/*
 * Shows a web page inside a dialog fragment built on TOGameSDKBaseDialog. The caller sets the
 * address with setmUrl, then shows the dialog. onCreateView styles the dialog and inflates the
 * same layout as the full-screen page, onViewCreated wires the close button and loads mUrl, and
 * onStart applies the window parameters. Close dismisses the dialog; onDestroy destroys the web
 * view and clears the reference.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.ui.view.TOGameSDKProgressWebView;

/**
 * 消息页面: a web page in a dialog of the default size; close dismisses it.
 */
public class TOGameSDKWebSmallSize extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TOGameSDKProgressWebView wv;

    /**
     * Read once in initView, so it has to be set before the view is created.
     */
    private String mUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_webview, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        wv = view.findViewById(R.id.t1gWv);

        t1gIvClose.setOnClickListener(this);

        wv.getSettings().setJavaScriptEnabled(true);
        // Links open inside the dialog rather than in a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(mUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, after the dialog exists, rather than while the view is inflated.
        windowParams(getDialog());
    }

    @Override
    public void onDestroy() {
        // Clearing the field afterwards means a second pass finds null and skips destroy.
        if (wv != null) {
            wv.destroy();
            wv = null;
        }
        super.onDestroy();
    }

    /**
     * Must be called before the dialog is shown.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            dismiss();
        }
    }
}
