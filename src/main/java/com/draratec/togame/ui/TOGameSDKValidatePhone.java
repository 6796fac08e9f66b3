/*
 * Shows a dialog that binds a phone number to the account. It first loads area codes, showing any
 * cached list at once; the server reply then replaces the list and refreshes the cache. The player
 * picks an area code from a list that takes the form's place, requests a verification code for the
 * area-code-plus-number, and then submits the number with that code. The chosen area code lives
 * only as the tag of t1gTvPhoneArea: setAreaCode writes it, and both button branches of onClick
 * read it. A code request that succeeds starts the countdown on the get-code button. A submit that
 * succeeds closes the dialog, and every submit outcome is passed to the SDK's phone callback.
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

public class TOGameSDKValidatePhone extends TOGameSDKBaseDialog implements View.OnClickListener, TOGameSDKAreaCodeAdapter.OnItemClickListener {


    private TextView t1gTvAccount;
    private TextView t1gTvAccountTip;
    private ImageView t1gIvClose;
    private TextView t1gTvPhoneArea;
    private EditText t1gEtPhone;
    private RecyclerView t1gRvAreaNum;
    private LinearLayout t1gLayout;
    private EditText t1gEtCode;
    private TextView t1gTvGetCode;
    private TextView t1gTvValidateOK;

    /**
     * Receives both the cached and the server area-code lists, and reports taps back through
     * onAreaCodeItemClick, because this dialog is passed in as its listener.
     */
    private TOGameSDKAreaCodeAdapter areaCodeAdapter;

    /**
     * Tied to the get-code button, and started only after the server accepts a code request.
     */
    private TOGameSDKCodeCountTime codeCountTime;

    /**
     * Singleton captured in initView, and read by submit's callbacks to reach the phone-binding
     * callback.
     */
    private TOGameSDK toGameSDK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_phone_validate, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {

        toGameSDK = TOGameSDK.getInstance();

        t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = view.findViewById(R.id.t1gTvAccountTip);
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvPhoneArea = view.findViewById(R.id.t1gTvPhoneArea);
        t1gEtPhone = view.findViewById(R.id.t1gEtPhone);
        t1gRvAreaNum = view.findViewById(R.id.t1gRvAreaNum);
        t1gLayout = view.findViewById(R.id.t1gLayout);
        t1gEtCode = view.findViewById(R.id.t1gEtCode);
        t1gTvGetCode = view.findViewById(R.id.t1gTvGetCode);
        t1gTvValidateOK = view.findViewById(R.id.t1gTvValidateOK);

        t1gRvAreaNum.setLayoutManager(new LinearLayoutManager(getActivity()));
        t1gRvAreaNum.addItemDecoration(new RecycleViewDivider(getActivity(), 1.f));

        areaCodeAdapter = new TOGameSDKAreaCodeAdapter(getActivity(), this);
        t1gRvAreaNum.setAdapter(areaCodeAdapter);

        // The countdown drives the get-code TextView and is enabled before any request, so the
        // button works on first open.
        codeCountTime = new TOGameSDKCodeCountTime(getActivity(), t1gTvGetCode);
        codeCountTime.setEnable(true);

        t1gIvClose.setOnClickListener(this);
        t1gTvPhoneArea.setOnClickListener(this);
        t1gTvGetCode.setOnClickListener(this);
        t1gTvValidateOK.setOnClickListener(this);

        // Runs last because it calls areaCodeAdapter.setData and setAreaCode, which need the
        // adapter and t1gTvPhoneArea already bound above.
        getAreaCode();
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvPhoneArea) {

            // The list and the form swap places, so only one of them is visible; tapping the area
            // label again switches back.
            if (t1gRvAreaNum.getVisibility() == View.GONE) {
                t1gRvAreaNum.setVisibility(View.VISIBLE);
                t1gLayout.setVisibility(View.GONE);
            } else {
                t1gRvAreaNum.setVisibility(View.GONE);
                t1gLayout.setVisibility(View.VISIBLE);
            }
            TOGameSDKUtils.hideSoftInput(t1gTvPhoneArea);

        } else if (view.getId() == R.id.t1gTvGetCode) {

            // Requesting a code needs only a phone number and an area code, not the verification
            // code field.
            String phonNum = t1gEtPhone.getText().toString();
            if (TextUtils.isEmpty(phonNum)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
                return;
            }
            TOGameSDKUtils.hideSoftInput(t1gTvGetCode);
            // The tag is set only by setAreaCode; if neither the cache nor the server gave any
            // area code yet, it is null and the player is asked to pick one.
            TOGameSDKAreaCodeBean areaCodeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
            if (areaCodeBean == null) {
                showToast(res.getString(R.string.t1g_please_select_areacode));
                return;
            }
            // The number sent is the area value followed directly by the typed digits with no
            // separator, e.g. getVal() "+886" and field "912345678" give "+886912345678".
            getVerCode(areaCodeBean.getVal() + phonNum);

        } else if (view.getId() == R.id.t1gTvValidateOK) {

            // Checks run in order (phone, then code, then area code) and stop at the first missing
            // value with its own toast.
            String phonNum = t1gEtPhone.getText().toString();
            if (TextUtils.isEmpty(phonNum)) {
                showToast(res.getString(R.string.t1g_please_input_phone_number));
                return;
            }
            String code = t1gEtCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast(res.getString(R.string.t1g_please_input_code));
                return;
            }
            // Same null-tag rule as for the code request.
            TOGameSDKAreaCodeBean areaCodeBean = (TOGameSDKAreaCodeBean) t1gTvPhoneArea.getTag();
            if (areaCodeBean == null) {
                showToast(res.getString(R.string.t1g_please_select_areacode));
                return;
            }
            // Builds the same concatenation as the code request; if the player changes the area
            // code in between, the submitted number differs from the one the code was sent to.
            submit(areaCodeBean.getVal() + phonNum, code);
        }
    }

    /**
     * Cache first, then network: a non-empty cached JSON array fills the list and selects its
     * first entry before the request goes out.
     */
    private void getAreaCode() {

        String areaCode = TOGameSDKSharedPreferences.getAreaCode(getActivity());
        if (!TextUtils.isEmpty(areaCode)) {
            ArrayList<TOGameSDKAreaCodeBean> areaCodeBeans =
                    new Gson().fromJson(areaCode, TOGameSDKRefUtils.type(ArrayList.class, TOGameSDKAreaCodeBean.class));
            areaCodeAdapter.setData(areaCodeBeans);
            // An empty cached array selects nothing.
            if (areaCodeBeans != null && areaCodeBeans.size() > 0) {
                setAreaCode(areaCodeBeans.get(0));
            }
        }

        // Loading shows even when the cache already filled the list, and both onError and
        // onResponse dismiss it.
        showLoading();
        Map<String, String> map = new HashMap<>();
        String url = "https://mobi-api.sdkhost.example/tools/phone_code";
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // Missing sign or secret id becomes an empty string, so both headers are always present.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        // The callback type is TOGameSDKCommonListBean<TOGameSDKAreaCodeBean>, which is why
        // onResponse casts the response to that type.
        TOGameSDKRequestData.requestGet(getActivity(), url, map, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonListBean.class, TOGameSDKAreaCodeBean.class)) {

            @Override
            public void onBody(String body) {

                TOGameSDKLogUtils.i(body + "");
                try {
                    // Parses the raw body on its own: only when code equals SUCCESS is the raw
                    // "data" array string written to preferences, which is what the cache branch
                    // above reads on the next open; malformed JSON leaves the cache untouched.
                    JSONObject jobj = new JSONObject(body);
                    int code = jobj.getInt("code");
                    if (code == TOGameSDKURLConfig.SUCCESS) {
                        String json = jobj.getString("data");
                        TOGameSDKSharedPreferences.updateAreaCode(getActivity(), json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the cached list, if any, stays in place and no toast is
                // shown.
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonListBean<TOGameSDKAreaCodeBean> areaCodeBeanTOGameSDKCommonListBean = (TOGameSDKCommonListBean<TOGameSDKAreaCodeBean>) response;
                if (areaCodeBeanTOGameSDKCommonListBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    ArrayList<TOGameSDKAreaCodeBean> data = areaCodeBeanTOGameSDKCommonListBean.getData();
                    // A non-empty server list replaces the adapter data and resets the selection
                    // to its first entry, overriding the cached selection and any pick made before
                    // the reply arrived.
                    if (data != null && data.size() > 0) {
                        areaCodeAdapter.setData(data);
                        setAreaCode(data.get(0));
                    }
                }
            }
        });
    }

    private void getVerCode(String phoneNum) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("telephone", phoneNum);

        String url = "https://mobi-u-api.sdkhost.example/user/phone_ver_bind";
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        // The data part is read as a plain Object and ignored; only the code and msg matter here.
        TOGameSDKRequestData.requestPost(getActivity(), url, map, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {

            @Override
            public void onBody(String body) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                showToast(res.getString(R.string.t1g_check_u_net));
            }

            @Override
            public void onResponse(Object response, int id) {

                dismissLoading();
                TOGameSDKCommonBean<Object> objectTOGameSDKCommonBean = (TOGameSDKCommonBean<Object>) response;
                if (objectTOGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    // Success starts the countdown; any other code shows the server's message, and
                    // a network error shows the generic network toast.
                    codeCountTime.start();
                } else {
                    showToast(objectTOGameSDKCommonBean.getMsg());
                }
            }
        });
    }

    /**
     * Posts the telephone and ver_code fields. The dialog closes only on SUCCESS, so a rejected
     * code leaves the form open for another try.
     */
    private void submit(String phoneNum, String code) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("telephone", phoneNum);
        map.put("ver_code", code);

        String url = "https://mobi-u-api.sdkhost.example/user/phone_bind";
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        TOGameSDKRequestData.requestPost(getActivity(), url, map, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {

            @Override
            public void onBody(String body) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                showToast(res.getString(R.string.t1g_check_u_net));

                // A network failure reaches the SDK callback as onTOGameSDKVPhoneError, carrying
                // the exception.
                if (toGameSDK != null && toGameSDK.getToGameSDKVPhoneCallback() != null)
                    toGameSDK.getToGameSDKVPhoneCallback().onTOGameSDKVPhoneError(e);
            }

            @Override
            public void onResponse(Object response, int id) {

                dismissLoading();
                TOGameSDKCommonBean<Object> objectTOGameSDKCommonBean = (TOGameSDKCommonBean<Object>) response;
                // The server message is shown for every parsed response, whether it reports
                // success or failure.
                showToast(objectTOGameSDKCommonBean.getMsg());

                // The bean is forwarded even for failure codes, so the receiver must check getCode
                // itself.
                if (toGameSDK != null && toGameSDK.getToGameSDKVPhoneCallback() != null)
                    toGameSDK.getToGameSDKVPhoneCallback().onTOGameSDKVPhone(objectTOGameSDKCommonBean);

                if (objectTOGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The tag is the only record of the selected area code. The label shows area then value joined
     * directly, e.g. area "Taiwan" and val "+886" give "Taiwan+886".
     */
    private void setAreaCode(TOGameSDKAreaCodeBean areaCodeBean) {

        t1gTvPhoneArea.setTag(areaCodeBean);
        t1gTvPhoneArea.setText(areaCodeBean.getArea() + areaCodeBean.getVal());
    }


    /**
     * Selecting an entry also returns to the form, leaving the same state as the second branch of
     * the area-label toggle.
     */
    @Override
    public void onAreaCodeItemClick(TOGameSDKAreaCodeBean areaCodeBean) {
        setAreaCode(areaCodeBean);

        t1gRvAreaNum.setVisibility(View.GONE);
        t1gLayout.setVisibility(View.VISIBLE);
    }
}
