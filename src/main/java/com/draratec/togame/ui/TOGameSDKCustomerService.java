/*
 * Dialog with two entries that each open a web page for the current game, plus a close button.
 * onClick builds the page address from a fixed base and the game ID read from the app's manifest
 * meta-data. showWebView then launches the SDK's web activity with that address and closes this
 * dialog only when a launch happens.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.utils.TOGameSDKUtils;

/**
 * 咨询和客服对话框
 */
public class TOGameSDKCustomerService extends TOGameSDKBaseDialog implements View.OnClickListener {
    private ImageView t1gIvClose;
    private TextView t1gTvFacebookServe;
    private TextView t1gTvCustomerServe;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_consulting_customer_service, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        this.t1gIvClose = view.findViewById(R.id.t1gIvClose);
        this.t1gTvFacebookServe = view.findViewById(R.id.t1gTvFacebookServe);
        this.t1gTvCustomerServe = view.findViewById(R.id.t1gTvCustomerServe);

        this.t1gIvClose.setOnClickListener(this);
        this.t1gTvFacebookServe.setOnClickListener(this);
        this.t1gTvCustomerServe.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (v.getId() == R.id.t1gTvFacebookServe) {
            // The game ID from meta-data is appended as the gid query parameter; the
            // question-and-answer page and the customer chat page differ only in their path.
            String href = "https://portal.example/cms/qa?gid=" + TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGameSDKGameID");
            showWebView(getActivity(), href);
        } else if (v.getId() == R.id.t1gTvCustomerServe) {
            String href = "https://portal.example/cms/customer_chat?gid=" + TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGameSDKGameID");
            showWebView(getActivity(), href);
        }
    }

    private void linkTo(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void showWebView(Activity activity, String href) {
        // An empty address returns without starting anything or closing the dialog.
        if (TextUtils.isEmpty(href)) {
            return;
        }

        // Passing either check is enough. If both reject the address, no activity starts and the
        // dialog stays open.
        if (Patterns.WEB_URL.matcher(href).matches() ||
                URLUtil.isValidUrl(href)) {
            Intent intent = new Intent(activity, TOGameSDKWebActivity.class);
            // The address travels in the togamesdk_http_url extra, the same key
            // TOGameSDKFindPassword uses when it starts the web activity.
            intent.putExtra("togamesdk_http_url", href);
            startActivity(intent);
            // The dialog closes only after the web activity has been started.
            dismiss();
        }
    }
}
