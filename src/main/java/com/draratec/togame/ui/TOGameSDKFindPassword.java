/*
 * Menu dialog for recovering a password. The email and SMS entries open their own recovery
 * dialogs, and two customer-service entries open the customer chat page for this game. Chat links
 * go through showWebView, which starts the SDK web activity and closes this menu. The recovery
 * dialogs are shown on top, and this menu is left open beneath them.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.content.Intent;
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

public class TOGameSDKFindPassword extends TOGameSDKBaseDialog implements View.OnClickListener {
    private ImageView t1gIvClose;
    private TextView t1gTvFindByEmail;
    private TextView t1gTvFindByPhone;
    private TextView t1gTvFindByCustomerServe;
    private TextView t1gTvCustomerServe;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_find_password, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        this.t1gIvClose = view.findViewById(R.id.t1gIvClose);
        this.t1gTvFindByEmail = view.findViewById(R.id.t1gTvFindByEmail);
        this.t1gTvFindByPhone = view.findViewById(R.id.t1gTvFindByPhone);
        this.t1gTvFindByCustomerServe = view.findViewById(R.id.t1gTvFindByCustomerServe);
        this.t1gTvCustomerServe = view.findViewById(R.id.t1gTvCustomerServe);


        this.t1gIvClose.setOnClickListener(this);
        this.t1gTvFindByEmail.setOnClickListener(this);
        this.t1gTvFindByPhone.setOnClickListener(this);
        this.t1gTvFindByCustomerServe.setOnClickListener(this);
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
        } else if (v.getId() == R.id.t1gTvFindByEmail) {
            //邮箱找回
            new TOGameSDKFindPasswordByEmail().show(getFragmentManager(), "togamesdk_dialog_tag");
        } else if (v.getId() == R.id.t1gTvFindByPhone) {
            //短信找回密码
            new TOGameSDKFindPasswordByPhone().show(getFragmentManager(), "togamesdk_dialog_tag");
        } else if (v.getId() == R.id.t1gTvFindByCustomerServe || v.getId() == R.id.t1gTvCustomerServe) {
            String href = "https://portal.example/cms/customer_chat?gid=" + TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGameSDKGameID");
            showWebView(getActivity(), href);
        }
    }

    private void showWebView(Activity activity, String href) {
        // An empty address returns without starting anything or closing the menu.
        if (TextUtils.isEmpty(href)) {
            return;
        }

        // The rule is the same as in TOGameSDKCustomerService: the address must match the Android
        // web-URL pattern or pass the URLUtil validity check. Otherwise nothing opens and the menu
        // stays.
        if (Patterns.WEB_URL.matcher(href).matches() ||
                URLUtil.isValidUrl(href)) {
            Intent intent = new Intent(activity, TOGameSDKWebActivity.class);
            intent.putExtra("togamesdk_http_url", href);
            startActivity(intent);
            // The menu closes only once the web activity has been started.
            dismiss();
        }
    }
}
