/*
 * Lets a player turn the locally stored guest account into an email-and-password account. Once the
 * view exists, initView wires the widgets, shows the stored guest name and makes the bind button
 * follow the agreement checkbox. A tap on bind runs namingRules, which stops at the first failing
 * check with a toast, and only then calls bindAccount to post the request. Every response goes to
 * the SDK's bind callback when one is registered. On the success code the new user state and
 * username are saved to shared preferences and the dialog closes.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKBindingAccount extends TOGameSDKBaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView t1gTvAccount;
    private TextView t1gTvAccountTip;
    private ImageView t1gIvClose;
    private TextView t1gTvTouristAccount;
    private EditText t1gEtAccount;
    private EditText t1gEtPassword;
    private EditText t1gEtPasswordAgain;
    private TextView t1gTvBind;
    private CheckBox t1gCbXy;

    /**
     * Singleton captured in initView and read later by the network callbacks to reach the host's
     * bind callback.
     */
    private TOGameSDK toGameSDK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Styling is applied to the dialog before its content is inflated.
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_account_binding, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        toGameSDK = TOGameSDK.getInstance();

        this.t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        this.t1gTvAccountTip = view.findViewById(R.id.t1gTvAccountTip);
        this.t1gIvClose = view.findViewById(R.id.t1gIvClose);
        this.t1gTvTouristAccount = view.findViewById(R.id.t1gTvTouristAccount);
        this.t1gEtAccount = view.findViewById(R.id.t1gEtAccount);
        this.t1gEtPassword = view.findViewById(R.id.t1gEtPassword);
        this.t1gEtPasswordAgain = view.findViewById(R.id.t1gEtPasswordAgain);
        this.t1gTvBind = view.findViewById(R.id.t1gTvBind);
        this.t1gCbXy = view.findViewById(R.id.t1gCbXy);

        // The listener is registered before setChecked(true), so if that call changes the state,
        // onCheckedChanged enables the bind button right away.
        this.t1gCbXy.setOnCheckedChangeListener(this);
        this.t1gCbXy.setChecked(true);

        view.findViewById(R.id.t1gTvAgreement).setOnClickListener(this);

        this.t1gIvClose.setOnClickListener(this);
        this.t1gTvBind.setOnClickListener(this);

        //游客账号
        String username = TOGameSDKSharedPreferences.getUsername(getActivity());
        // When no username is stored, the label is followed by the separator and an empty string,
        // never the text "null".
        this.t1gTvTouristAccount.setText(res.getString(R.string.t1g_account_tourist) + "：" + (username == null ? "" : username));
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
        } else if (v.getId() == R.id.t1gTvBind) {
            // The raw text of all three fields goes to namingRules, and nothing is sent until
            // every check passes.
            namingRules(t1gEtAccount.getText().toString(), t1gEtPassword.getText().toString(), t1gEtPasswordAgain.getText().toString());
        } else if (v.getId() == R.id.t1gTvAgreement) {
            new TOGameSDKAgreement().show(getFragmentManager(), "togamesdk_dialog_tag");
        }
    }

    //命名规则
    private void namingRules(String username, String password, String passwordAgain) {
        // Checks run in order, and the first failure shows its toast and returns, so the user sees
        // one error at a time. For example, a valid email with password "12345" stops at the
        // length check, while "123456" typed in both fields reaches bindAccount.
        if (!TOGameSDKUtils.isEmail(username)) {
            showToast(res.getString(R.string.t1g_error_input_email));
            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(res.getString(R.string.t1g_error_input_password));
            return;
        }

        if (TextUtils.isEmpty(passwordAgain)) {
            showToast(res.getString(R.string.t1g_error_input_password_again));
            return;
        }

        // The comparison is exact and case-sensitive, so "Abc123" and "abc123" are rejected as
        // different.
        if (!TextUtils.equals(password, passwordAgain)) {
            showToast(res.getString(R.string.t1g_error_password_not_equals));
            return;
        }

        bindAccount(username, password);
    }

    /**
     * 绑定账号
     */
    private void bindAccount(final String username, final String password) {
        // The loading indicator is cleared in both onError and onResponse, so either result path
        // ends with it dismissed.
        showLoading();

        // The server gets the result of string2MD5 applied to the password, never the typed text.
        String md5Password = TOGameSDKUtils.string2MD5(password);

        String url = "https://user-api.example/user/bind";

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", md5Password);

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        // A null or empty sign or secret ID is sent as an empty string, so both headers are always
        // present.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        // The response is parsed as a common bean whose data is a TOGameUserBean, which onResponse
        // relies on when it casts the data to read the user state.
        TOGameSDKCommonCallback commonCallback = new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                showToast(res.getString(R.string.t1g_check_u_net));

                // The host callback is optional; the error is forwarded only when the SDK
                // singleton and its bind callback are both set.
                if (null != toGameSDK && null != toGameSDK.getToGameSDKBindCallback()) {
                    toGameSDK.getToGameSDKBindCallback().onTOGameSDKBindError(e);
                }
            }

            @Override
            public void onBody(String body) {

            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                // The server message is shown and passed to the host callback for every response,
                // before the code is checked, so failed binds also reach onTOGameSDKBind.
                showToast(commonBean.getMsg());
                if (null != toGameSDK && null != toGameSDK.getToGameSDKBindCallback()) {
                    toGameSDK.getToGameSDKBindCallback().onTOGameSDKBind(commonBean);
                }

                if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    //绑定成功
                    TOGameSDKSharedPreferences.updateUserState(getActivity(), ((TOGameUserBean) commonBean.getData()).getUser_state());
                    TOGameSDKSharedPreferences.updateUsername(getActivity(), username);

                    dismiss();
                }
            }
        };

        TOGameSDKRequestData.requestPost(getActivity(), url, params, headers, commonCallback);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //checkbox
        t1gTvBind.setEnabled(isChecked);
    }
}
