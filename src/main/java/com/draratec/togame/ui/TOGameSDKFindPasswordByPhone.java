/*
 * A dialog that resets a password by phone: the user picks an area code, asks for a verification
 * code, then sends the code with a new password. On start it shows any area-code list cached in
 * shared preferences, then fetches a fresh list from the server and caches the raw "data" JSON for
 * the next time. The chosen area-code bean is kept as the tag of the area label. Both the code
 * request and the reset read that tag and put its value in front of the typed number. The dialog
 * closes itself only after the server accepts the reset.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.base.TOGameSDKCommonListBean;
import com.draratec.togame.bean.TOGameSDKAreaCodeBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.adapter.TOGameSDKAreaCodeAdapter;
import com.draratec.togame.ui.view.RecycleViewDivider;
import com.draratec.togame.utils.TOGameSDKCodeCountTime;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and receives row picks from the area-code adapter, so a single
 * instance drives both the form and the list.
 */
public class TOGameSDKFindPasswordByPhone extends TOGameSDKBaseDialog implements View.OnClickListener, TOGameSDKAreaCodeAdapter.OnItemClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvPhoneArea;
    private EditText t1gEtPhone;
    private RecyclerView t1gRvAreaNum;
    private LinearLayout t1gLayout;
    private EditText t1gEtCode;
    private TextView t1gTvGetCode;
    private EditText t1gEtNewPassword;
    private EditText t1gEtNewPasswordAgain;
    private TextView t1gTvResetPassword;

    private TOGameSDKAreaCodeAdapter areaCodeAdapter;
    /**
     * Bound to the get-code button and started only after the server accepts a code request.
     */
    private TOGameSDKCodeCountTime codeCountTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_find_password_by_phone, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvPhoneArea = view.findViewById(R.id.t1gTvPhoneArea);
        t1gEtPhone = view.findViewById(R.id.t1gEtPhone);
        t1gRvAreaNum = view.findViewById(R.id.t1gRvAreaNum);
        t1gLayout = view.findViewById(R.id.t1gLayout);
        t1gEtCode = view.findViewById(R.id.t1gEtCode);
        t1gTvGetCode = view.findViewById(R.id.t1gTvGetCode);
        t1gEtNewPassword = view.findViewById(R.id.t1gEtNewPassword);
        t1gEtNewPasswordAgain = view.findViewById(R.id.t1gEtNewPasswordAgain);
        t1gTvResetPassword = view.findViewById(R.id.t1gTvResetPassword);

        // The list and adapter are set up here, before getAreaCode runs, because that method fills
        // the adapter and labels the area text view.
        t1gRvAreaNum.setLayoutManager(new LinearLayoutManager(getActivity()));
        t1gRvAreaNum.addItemDecoration(new RecycleViewDivider(getActivity(), 1));
        areaCodeAdapter = new TOGameSDKAreaCodeAdapter(getActivity(), this);
        t1gRvAreaNum.setAdapter(areaCodeAdapter);
        codeCountTime = new TOGameSDKCodeCountTime(getActivity(), t1gTvGetCode);
        codeCountTime.setEnable(true);

        t1gIvClose.setOnClickListener(this);
        t1gTvPhoneArea.setOnClickListener(this);
        t1gTvGetCode.setOnClickListener(this);
        t1gTvResetPassword.setOnClickListener(this);

        // Called last because it needs the adapter and the area label assigned above.
        getAreaCode();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after super.onStart, so window settings are applied each time the
        // dialog is shown.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id across the close, area label, get-code and reset buttons.
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvPhoneArea) {
            // Toggles between the area-code list and the form layout, so this path never shows
            // both at once.
            if (t1gRvAreaNum.getVisibility() == View.GONE) {
                t1gRvAreaNum.setVisibility(View.VISIBLE);
                t1gLayout.setVisibility(View.GONE);
            } else {
                t1gRvAreaNum.setVisibility(View.GONE);
                t1gLayout.setVisibility(View.VISIBLE);
            }
            TOGameSDKUtils.hideSoftInput(t1gTvPhoneArea);
        } else if (view.getId() == R.id.t1gTvGetCode) {
            String phone = t1gEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
                return;
            }
            TOGameSDKUtils.hideSoftInput(t1gTvGetCode);
            // The tag is null until setAreaCode has run, either from the cached list, from the
            // server list or from a user pick.
            TOGameSDKAreaCodeBean areaCodeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
            if (areaCodeBean == null) {
                showToast(res.getString(R.string.t1g_please_select_areacode));
                return;
            }
            // The number sent is the area value joined to the typed digits with no separator; val
            // "44" and typed "7700900123" gives "447700900123".
            getVerCode(areaCodeBean.getVal() + phone);
        } else if (view.getId() == R.id.t1gTvResetPassword) {
            String phone = t1gEtPhone.getText().toString();
            String code = t1gEtCode.getText().toString();
            String newPassword = t1gEtNewPassword.getText().toString();
            String newPasswordAgain = t1gEtNewPasswordAgain.getText().toString();
            // Checks run in a fixed order: phone, area code, code, new password, then match. The
            // first failure shows its toast and returns, so only one message appears.
            if (TextUtils.isEmpty(phone)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
                return;
            }
            TOGameSDKUtils.hideSoftInput(t1gTvGetCode);
            TOGameSDKAreaCodeBean areaCodeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
            if (areaCodeBean == null) {
                showToast(res.getString(R.string.t1g_please_select_areacode));
                return;
            }
            // The area prefix is added before the code and password checks, and the prefixed
            // number is what resetPwd receives.
            phone = areaCodeBean.getVal() + phone;
            if (TextUtils.isEmpty(code)) {
                showToast(res.getString(R.string.t1g_please_input_code));
                return;
            }
            if (TextUtils.isEmpty(newPassword)) {
                showToast(res.getString(R.string.t1g_please_input_new_password));
                return;
            }
            // Because newPassword is already known to be non-empty, an empty confirmation fails
            // here; "abc" against "" gives the not-equal toast.
            if (!TextUtils.equals(newPassword, newPasswordAgain)) {
                showToast(res.getString(R.string.t1g_error_password_not_equals));
                return;
            }
            resetPwd(phone, code, newPassword);
        }
    }

    /**
     * Picking a row closes the list, brings back the form and makes that bean the tag used by
     * later requests.
     */
    @Override
    public void onAreaCodeItemClick(TOGameSDKAreaCodeBean bean) {
        t1gRvAreaNum.setVisibility(View.GONE);
        t1gLayout.setVisibility(View.VISIBLE);
        setAreaCode(bean);
    }

    /**
     * Works in two stages: the cached list fills the adapter at once, then the network response
     * replaces it. The cache is the raw "data" string stored by onBody below.
     */
    private void getAreaCode() {
        String areaCodeDB = TOGameSDKSharedPreferences.getAreaCode(getActivity());
        if (!TextUtils.isEmpty(areaCodeDB)) {
            // The cached string is parsed as an ArrayList of area-code beans using a parameterized
            // type built at runtime.
            ArrayList<TOGameSDKAreaCodeBean> areaCodeBeans = new Gson().fromJson(areaCodeDB, TOGameSDKRefUtils.type(ArrayList.class, TOGameSDKAreaCodeBean.class));
            areaCodeAdapter.setData(areaCodeBeans);
            // The first cached entry becomes the default selection.
            if (areaCodeBeans != null && areaCodeBeans.size() > 0) {
                setAreaCode(areaCodeBeans.get(0));
            }
        }
        // The loading dialog and request still run when the cache filled the list, so a cached
        // list is always refreshed.
        showLoading();
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // A missing sign or secret id is sent as an empty header value rather than being left out.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        // The type passed to the callback tells it to parse the body as a list wrapper of
        // area-code beans.
        TOGameSDKRequestData.requestGet(getActivity(), "https://mobi-api.gamevendor.example/tools/phone_code", params, headers, new TOGameSDKCommonCallback<TOGameSDKCommonListBean<TOGameSDKAreaCodeBean>>(TOGameSDKRefUtils.type(TOGameSDKCommonListBean.class, TOGameSDKAreaCodeBean.class)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // No toast on failure; whatever the cache put in the list stays.
                dismissLoading();
            }

            @Override
            public void onResponse(TOGameSDKCommonListBean<TOGameSDKAreaCodeBean> response, int id) {
                dismissLoading();
                // A non-success code or an empty list leaves the current list and selection as
                // they are.
                if (response.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    ArrayList<TOGameSDKAreaCodeBean> data = response.getData();
                    if (data != null && data.size() > 0) {
                        areaCodeAdapter.setData(data);
                        // The first server entry becomes the selection, and a response that
                        // arrives after a user pick replaces that pick.
                        setAreaCode(data.get(0));
                    }
                }
            }

            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    if (code == TOGameSDKURLConfig.SUCCESS) {
                        // org.json turns a non-string value into its JSON text, so an array is
                        // saved in the same form Gson reads back above.
                        String data = jsonObject.getString("data");
                        TOGameSDKSharedPreferences.updateAreaCode(getActivity(), data);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON or lacks the keys is only logged, and the
                    // cache keeps its earlier value.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the bean as the label's tag for later requests and shows area and value joined
     * together; area "UK" with val "44" shows "UK44".
     */
    private void setAreaCode(TOGameSDKAreaCodeBean bean) {
        t1gTvPhoneArea.setTag(bean);
        t1gTvPhoneArea.setText(bean.getArea() + bean.getVal());
    }

    /**
     * Sends a GET with the full number as "telephone". On success it starts the countdown,
     * otherwise it shows the server's message.
     */
    private void getVerCode(String phone) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        //  增加参数
        params.put("telephone", phone);
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        TOGameSDKRequestData.requestGet(getActivity(), "https://mobi-u-api.gamevendor.example/user/phone_ver_pwd", params, headers, new TOGameSDKCommonCallback<TOGameSDKCommonBean<Object>>(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                // Any transport failure shows the same connectivity toast.
                showToast(res.getString(R.string.t1g_check_u_net));
            }

            @Override
            public void onResponse(TOGameSDKCommonBean<Object> response, int id) {
                dismissLoading();
                if (response.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    // The countdown starts only on success, so a rejected request leaves the
                    // button as it was.
                    codeCountTime.start();
                } else {
                    showToast(response.getMsg());
                }
            }

            @Override
            public void onBody(String body) {

            }
        });
    }

    /**
     * Hashes the password with string2MD5 and POSTs the number, code and hash. The plain password
     * is not put in the parameters.
     */
    private void resetPwd(String phone, String code, String password) {
        showLoading();
        String md5Pwd = TOGameSDKUtils.string2MD5(password);
        Map<String, String> params = new HashMap<>();
        //  增加参数
        params.put("telephone", phone);
        params.put("ver_code", code);
        params.put("password", md5Pwd);
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        TOGameSDKRequestData.requestPost(getActivity(), "https://mobi-u-api.gamevendor.example/user/chpwd_by_phone", params, headers, new TOGameSDKCommonCallback<TOGameSDKCommonBean<Object>>(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                showToast(res.getString(R.string.t1g_check_u_net));
            }

            @Override
            public void onResponse(TOGameSDKCommonBean<Object> response, int id) {
                dismissLoading();
                // The server message is shown for both outcomes, but the dialog closes only on
                // success, so the user can correct the fields and try again.
                showToast(response.getMsg());
                if (response.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    dismiss();
                }
            }

            @Override
            public void onBody(String body) {

            }
        });
    }
}
