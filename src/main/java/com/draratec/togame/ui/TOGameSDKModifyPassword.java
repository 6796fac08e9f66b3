/*
 * Changes the current account's password from a dialog. The modify button runs the client-side
 * checks in namingRules, and modifyPwd then sends MD5 hashes of the old and new passwords to the
 * change_pwd endpoint with the shared sign and secret-id headers. The server's message is always
 * shown as a toast, and the dialog closes only on a success code. Network errors show a
 * connectivity toast and leave the dialog open for another try.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKModifyPassword extends TOGameSDKBaseDialog implements View.OnClickListener {

    private TextView t1gTvAccount;
    private TextView t1gTvAccountTip;

    private EditText t1gEtOldPassword;
    private EditText t1gEtNewPassword;
    private EditText t1gEtNewPasswordAgain;
    private TextView t1gTvModify;
    private ImageView t1gIvClose;

    public TOGameSDKModifyPassword() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_modify_password, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = view.findViewById(R.id.t1gTvAccountTip);

        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gEtOldPassword = view.findViewById(R.id.t1gEtOldPassword);
        t1gEtNewPassword = view.findViewById(R.id.t1gEtNewPassword);
        t1gEtNewPasswordAgain = view.findViewById(R.id.t1gEtNewPasswordAgain);
        t1gTvModify = view.findViewById(R.id.t1gTvModify);

        t1gIvClose.setOnClickListener(this);
        t1gTvModify.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.t1gIvClose) {
            dismiss();
        } else if (id == R.id.t1gTvModify) {
            namingRules(t1gEtOldPassword.getText().toString(), t1gEtNewPassword.getText().toString(),
                    t1gEtNewPasswordAgain.getText().toString());
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast each time: old password
     * of at least 6 characters, new password of at least 6, confirmation not empty, then
     * confirmation equal to the new password. For example, old "abc123", new "secret1" and repeat
     * "secret2" pass the first three checks and fail on equality. The confirmation needs no length
     * check of its own, since equality with the new password implies it.
     */
    private void namingRules(String oldPwd, String newPwd, String newPwdAgain) {
        if (TextUtils.isEmpty(oldPwd) || (oldPwd.length() < 6)) {
            showToast(res.getString(R.string.t1g_please_input_old_password));
            return;
        } else if (TextUtils.isEmpty(newPwd) || (newPwd.length() < 6)) {
            showToast(res.getString(R.string.t1g_error_input_password));
            return;
        } else if (TextUtils.isEmpty(newPwdAgain)) {
            showToast(res.getString(R.string.t1g_error_input_password_again));
            return;
        } else if (!TextUtils.equals(newPwd, newPwdAgain)) {
            showToast(res.getString(R.string.t1g_error_password_not_equals));
            return;
        }
        // Only the hashed values are passed on; the raw text of either password is not sent.
        modifyPwd(TOGameSDKUtils.string2MD5(oldPwd), TOGameSDKUtils.string2MD5(newPwd));
    }

    private void modifyPwd(String oldPwd, String newPwd) {
        // The loading indicator is dismissed on both the error path and the response path.
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Server field names: "password" carries the old hash and "passwordnew" the new one.
        params.put("password", oldPwd);
        params.put("passwordnew", newPwd);
        Map<String, String> head = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        head.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        head.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        // The data type is Object because only the code and message of the reply are used.
        TOGameSDKRequestData.requestPost(getActivity(), "https://api.example/user/change_pwd", params, head, new TOGameSDKCommonCallback(TOGameSDKRefUtils
                .type(TOGameSDKCommonBean.class, Object.class)) {
            @Override
            public void onBody(String val) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                showToast(res.getString(R.string.t1g_check_u_net));
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean bean = (TOGameSDKCommonBean) response;
                showToast(bean.getMsg());
                if (bean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    dismiss();
                }
            }
        });
    }
}
