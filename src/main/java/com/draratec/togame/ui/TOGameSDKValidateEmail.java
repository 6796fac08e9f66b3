/*
 * Dialog that takes an email address, checks its format locally and posts it to the bind_email
 * endpoint with sign and secret-id headers. The server's message is shown as a toast whatever its
 * code. The email callback registered on the TOGameSDK singleton, if any, receives either the
 * response bean or the network exception. The dialog closes only on a success code, so after a
 * rejection the user can correct the address and send again.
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

public class TOGameSDKValidateEmail extends TOGameSDKBaseDialog implements View.OnClickListener {

    private TextView t1gTvAccount, t1gTvAccountTip, t1gTvSendEmail, t1gTvValidateEmailTip;
    private ImageView t1gIvClose;
    private EditText t1gEtEmail;

    /**
     * Captured in initView and read inside the request callbacks; each use checks it and its email
     * callback for null.
     */
    private TOGameSDK toGameSDK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        dialogStyle(getDialog());

        return inflater.inflate(R.layout.t1g_email_validate, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View root) {
        toGameSDK = TOGameSDK.getInstance();
        t1gTvAccount = root.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = root.findViewById(R.id.t1gTvAccountTip);
        t1gIvClose = root.findViewById(R.id.t1gIvClose);
        t1gEtEmail = root.findViewById(R.id.t1gEtEmail);
        t1gTvSendEmail = root.findViewById(R.id.t1gTvSendEmail);
        t1gTvValidateEmailTip = root.findViewById(R.id.t1gTvValidateEmailTip);

        t1gIvClose.setOnClickListener(this);
        // Only the close icon and the send button react to clicks.
        t1gTvSendEmail.setOnClickListener(this);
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
            // A badly formed address stops here with a toast, before any loading view or request.
            if (!TOGameSDKUtils.isEmail(email)) {
                showToast(res.getString(R.string.t1g_error_input_email));
                return;
            }

            sendValidateEmail(email);
        }
    }

    private void sendValidateEmail(String email) {
        // The loading view is shown first, and both onError and onResponse dismiss it.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        // A missing sign or secret ID is sent as an empty header value rather than omitted.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);


        // Sent as a POST with the typed email as its only parameter; the response data is typed as
        // Object because only the code and message are used.
        TOGameSDKRequestData.requestPost(getActivity(), "https://user-api.gameplatform.example/user/bind_email",
                params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
                    @Override
                    public void onBody(String body) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        showToast(res.getString(R.string.t1g_check_u_net));

                        // The SDK-level callback hears of network failures as well as server
                        // answers, so a host app can react to either.
                        if (toGameSDK != null && toGameSDK.getToGameSDKVEmailCallback() != null) {
                            toGameSDK.getToGameSDKVEmailCallback().onTOGameSDKVEmailError(e);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        // The server's message is shown for success and for rejection alike, since
                        // no client-side text is chosen per code.
                        showToast(commonBean.getMsg());

                        if (toGameSDK != null && toGameSDK.getToGameSDKVEmailCallback() != null) {
                            toGameSDK.getToGameSDKVEmailCallback().onTOGameSDKVEmail(commonBean);
                        }

                        // On failure the dialog stays open with the entered address, so the user
                        // can retry without closing it.
                        if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {//成功
                            dismiss();
                        }
                    }
                });
    }


}
