/*
 * Asks for an email address and requests a password-recovery email for it. onClick accepts only
 * text that TOGameSDKUtils.isEmail approves and shows a prompt toast otherwise. sendEmail then
 * issues a GET request carrying the address along with the SDK's sign and secret-id headers. The
 * server's message is always shown as a toast, and the dialog closes only when the response code
 * equals the success code.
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
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKFindPasswordByEmail extends TOGameSDKBaseDialog implements View.OnClickListener {
    private ImageView t1gIvClose;
    private EditText t1gEtEmail;
    private TextView t1gTvSendEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_find_password_by_email, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        this.t1gIvClose = view.findViewById(R.id.t1gIvClose);
        this.t1gEtEmail = view.findViewById(R.id.t1gEtEmail);
        this.t1gTvSendEmail = view.findViewById(R.id.t1gTvSendEmail);

        this.t1gIvClose.setOnClickListener(this);
        this.t1gTvSendEmail.setOnClickListener(this);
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
        } else if (v.getId() == R.id.t1gTvSendEmail) {
            String email = t1gEtEmail.getText().toString();
            // Invalid input never reaches the network, and the field keeps its text so the user
            // can correct it.
            if (TOGameSDKUtils.isEmail(email)) {
                sendEmail(email);
            } else {
                showToast(res.getString(R.string.t1g_please_input_your_email));
            }
        }
    }

    /**
     * 发送邮件
     */
    private void sendEmail(String email) {
        showLoading();

        String url = "https://user-api.example/user/getpwd_email";
        Map<String, String> params = new HashMap<>();
        // The address travels as the email parameter; requestGet is used here, unlike the POST
        // used for binding.
        params.put("email", email);

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        // A null or empty sign or secret ID becomes an empty string, so both headers are always
        // sent.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        // Response data is declared as a plain ArrayList, but only the code and message are read
        // from the response.
        TOGameSDKCommonCallback commonCallback = new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, ArrayList.class)) {
            @Override
            public void onBody(String body) {
                // The raw body is only logged. The empty-string prefix turns a null body into the
                // text "null" instead of failing.
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure, only the loading indicator is cleared and a toast is
                // shown; unlike binding, no host callback is notified.
                dismissLoading();
                showToast(res.getString(R.string.t1g_check_u_net));
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean commonData = (TOGameSDKCommonBean) response;
                // The message is shown for every response. On a non-success code the dialog stays
                // open so the address can be retried.
                showToast(commonData.getMsg());
                if (commonData.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    dismiss();
                }
            }
        };
        TOGameSDKRequestData.requestGet(getActivity(), url, params, headers, commonCallback);
    }
}
