/*
 * Shows a dialog with a new account's username and password and a close button. The caller must
 * set both values through the setters before the view is created, because initView reads them only
 * once when it binds the views. A null or empty value is shown as blank text. Closing only
 * dismisses the dialog.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;

/**
 * 功能描述: 注册成功窗口
 */
public class TOGameSDKRegisterSuccess extends TOGameSDKBaseDialog implements View.OnClickListener {

    private String username;
    private String password;
    private ImageView t1gIvClose;
    private TextView t1gTvAccount, t1gTvPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_register_success, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        t1gTvPassword = view.findViewById(R.id.t1gTvPassword);

        // The texts are filled once here; calling setUsername or setPassword later does not update
        // a dialog that is already showing.
        t1gTvAccount.setText(TextUtils.isEmpty(username) ? "" : username);
        t1gTvPassword.setText(TextUtils.isEmpty(password) ? "" : password);
        t1gIvClose.setOnClickListener(this);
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
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
