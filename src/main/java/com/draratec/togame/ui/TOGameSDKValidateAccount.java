/*
 * Shows the signed-in account's name and type in a dialog and routes the user to binding, password
 * change, email or phone verification, gift messages or logout. Each button first checks the user
 * state cached in TOGameSDKSharedPreferences; when that does not settle the outcome, getUserState
 * asks the server, stores the fresh state and branches on the id of the button that started the
 * request. logout notifies the SDK's logout callback and calls the logout endpoint, then closeDis
 * clears stored user data and swaps this dialog for the login dialog whether the request succeeded
 * or failed. The account text is rebuilt from stored user info on each resume.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKCdkeyBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKLogoutCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * A dialog fragment that is also its own click listener, so the single onClick handles every
 * button registered in initView.
 */
public class TOGameSDKValidateAccount extends TOGameSDKBaseDialog implements View.OnClickListener {

    /**
     * Bound in initView, so they are null until onViewCreated has run and must not be touched
     * earlier.
     */
    private TextView t1gTvAccount, t1gTvAccountTip, t1gTvBindingAccount, t1gTvModifyPwd, t1fTvEmailValidate,
            t1fTvEmailGift, t1gTvGetByEmail, t1gTvPhoneValidate, t1fTvPhoneGift, t1gTvGetByPhone;
    private ImageView t1gIvClose;
    /**
     * Read once in onCreate from the SDK singleton; it may be null, which logout checks before
     * calling it.
     */
    private TOGameSDKLogoutCallback callback;
    private LinearLayout t1gLlLogout;

    /**
     * Holds the user info loaded by the latest updateAccountView and is replaced on every resume.
     */
    private TOGameUserBean userBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = TOGameSDK.getInstance().getLogoutCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        dialogStyle(getDialog());

        return inflater.inflate(R.layout.t1g_validate_account, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View root) {
        t1gTvAccount = root.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = root.findViewById(R.id.t1gTvAccountTip);
        t1gTvBindingAccount = root.findViewById(R.id.t1gTvBindingAccount);
        t1gTvModifyPwd = root.findViewById(R.id.t1gTvModifyPwd);
        t1gIvClose = root.findViewById(R.id.t1gIvClose);
        t1fTvEmailValidate = root.findViewById(R.id.t1fTvEmailValidate);
        t1fTvEmailGift = root.findViewById(R.id.t1fTvEmailGift);
        t1gTvGetByEmail = root.findViewById(R.id.t1gTvGetByEmail);
        t1gTvPhoneValidate = root.findViewById(R.id.t1gTvPhoneValidate);
        t1fTvPhoneGift = root.findViewById(R.id.t1fTvPhoneGift);
        t1gTvGetByPhone = root.findViewById(R.id.t1gTvGetByPhone);
        t1gLlLogout = root.findViewById(R.id.t1gLlLogout);

        // Eight views get this listener; the account labels and the two gift labels are not
        // clickable.
        t1gIvClose.setOnClickListener(this);
        t1gLlLogout.setOnClickListener(this);
        t1gTvBindingAccount.setOnClickListener(this);
        t1gTvModifyPwd.setOnClickListener(this);
        t1fTvEmailValidate.setOnClickListener(this);
        t1gTvGetByEmail.setOnClickListener(this);
        t1gTvPhoneValidate.setOnClickListener(this);
        t1gTvGetByPhone.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume rather than once in onViewCreated, so the name and account tip show
        // whatever user info is stored at that moment.
        updateAccountView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (v.getId() == R.id.t1gLlLogout) {
            logout();
        } else if (v.getId() == R.id.t1gTvBindingAccount) {
            // Only a cached unbound state goes to the server, which can confirm it and open
            // binding; any other cached state is answered as already bound without a request.
            int userState = TOGameSDKSharedPreferences.getUserState(getActivity());
            if (userState == TOGameSDKConfig.NOT_BIND) {
                getUserState(R.id.t1gTvBindingAccount);
            } else {
                showToast(res.getString(R.string.t1g_has_bind));
            }
        } else if (v.getId() == R.id.t1gTvModifyPwd) {
            // The cached state can trigger the password dialog without a server check. Any nonzero
            // state, cached or fresh from the server, opens it.
            int userState = TOGameSDKSharedPreferences.getUserState(getActivity());
            if (userState == TOGameSDKConfig.NOT_BIND) {
                getUserState(R.id.t1gTvModifyPwd);
            } else {
                new TOGameSDKModifyPassword().show(getFragmentManager(), "togamesdk_dialog_tag");
            }
        } else if (v.getId() == R.id.t1fTvEmailValidate) {
            // A cached email-checked or all-checked state is answered locally; any other state,
            // unbound included, goes to getUserState, which may route to binding or to the email
            // dialog.
            int userState = TOGameSDKSharedPreferences.getUserState(getActivity());
            if (userState == TOGameSDKConfig.EMAIL_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {
                showToast(res.getString(R.string.t1g_email_has_checked));
            } else {
                getUserState(R.id.t1fTvEmailValidate);
            }
        } else if (v.getId() == R.id.t1gTvGetByEmail) {
            // Both outcomes here only show a message. The cached check skips the request when the
            // email is already verified, and the server path tells the user whether email
            // verification is still needed.
            int userState = TOGameSDKSharedPreferences.getUserState(getActivity());
            if (userState == TOGameSDKConfig.EMAIL_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {
                showToast(res.getString(R.string.t1g_gift_toast));
            } else {
                getUserState(R.id.t1gTvGetByEmail);
            }
        } else if (v.getId() == R.id.t1gTvPhoneValidate) {
            // Same rule as the email button, with the phone-checked and all-checked states; an
            // unbound account is routed to binding by getUserState.
            int userState = TOGameSDKSharedPreferences.getUserState(getActivity());
            if (userState == TOGameSDKConfig.PHONE_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {
                showToast(res.getString(R.string.t1g_phone_has_checked));
            } else {
                getUserState(R.id.t1gTvPhoneValidate);
            }
        } else if (v.getId() == R.id.t1gTvGetByPhone) {
            // Like the email gift button, this only reports whether phone verification is done.
            int userState = TOGameSDKSharedPreferences.getUserState(getActivity());
            if (userState == TOGameSDKConfig.PHONE_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {
                showToast(res.getString(R.string.t1g_gift_toast));
            } else {
                getUserState(R.id.t1gTvGetByPhone);
            }
        }

    }

    private void updateAccountView() {
        // With no stored user, the method returns early and the views keep the text from the
        // layout.
        userBean = TOGameSDKSharedPreferences.getUserInfo(getActivity());
        if (userBean == null)
            return;
        t1gTvAccount.setText("" + userBean.getUsername());
        // An unbound account gets a red tip with the binding hint and an orange bind button; any
        // other state greys out both.
        if (userBean.getUser_state() == TOGameSDKConfig.NOT_BIND) {//客户帐号
            accountType(userBean.getReg_type(), res.getColor(R.color.cf30000), false);
            t1gTvBindingAccount.setTextColor(res.getColor(R.color.cff6000));
            t1gTvBindingAccount.setBackgroundResource(R.drawable.t1g_shape_btn_orange_border);
        } else {//已绑定帐号
            accountType(userBean.getReg_type(), res.getColor(R.color.c818181), true);
            t1gTvBindingAccount.setTextColor(res.getColor(R.color.c818181));
            t1gTvBindingAccount.setBackgroundResource(R.drawable.t1g_shape_btn_gray_border);
        }
    }

    /**
     * Builds the account tip from the registration type. For example, an unbound account of type
     * ACCOUNT_FB shows the Facebook label in parentheses followed by the binding hint, and an
     * unknown type shows the hint alone because accountTip stays empty.
     */
    private void accountType(int regType, int color, boolean isTop1) {
        String accountTip = "";
        switch (regType) {
            case TOGameSDKConfig.ACCOUNT_TOURIST:
                accountTip = "(" + res.getString(R.string.t1g_account_tourist) + ")";
                break;
            case TOGameSDKConfig.ACCOUNT_TOP1:
                accountTip = "(" + res.getString(R.string.t1g_account_top1) + ")";
                break;
            case TOGameSDKConfig.ACCOUNT_FB:
                accountTip = "(" + res.getString(R.string.t1g_account_fb) + ")";
                break;
            case TOGameSDKConfig.ACCOUNT_GOOGLE:
                accountTip = "(" + res.getString(R.string.t1g_account_google) + ")";
                break;
            case TOGameSDKConfig.ACCOUNT_YAHOO:
                accountTip = "(" + res.getString(R.string.t1g_account_yahoo) + ")";
                break;
            case TOGameSDKConfig.ACCOUNT_GAMEBASE:
                accountTip = "(" + res.getString(R.string.t1g_account_gamebase) + ")";
                break;
            case TOGameSDKConfig.ACCOUNT_GAMER:
                accountTip = "(" + res.getString(R.string.t1g_account_gamer) + ")";
                break;
        }
        // For a bound account the top1 label replaces whatever the switch chose, so the
        // registration type does not show.
        if (isTop1) {
            accountTip = "(" + res.getString(R.string.t1g_account_top1) + ")";
        } else {
            accountTip = accountTip + res.getString(R.string.t1g_should_binding_account);
        }
        t1gTvAccountTip.setText(accountTip);
        t1gTvAccountTip.setTextColor(color);
    }

    /**
     * Order: the loading view is shown, the external logout callback runs with the stored uid,
     * username and session, and then the server request is made. The callback therefore sees the
     * session before closeDis clears it.
     */
    private void logout() {

        showLoading();
        if (callback != null) {
            callback.onTOGameSDKLogout(TOGameSDKSharedPreferences.getUid(getActivity()),
                    TOGameSDKSharedPreferences.getUsername(getActivity()),
                    TOGameSDKSharedPreferences.getSession(getActivity()));
        }

        // The request sends no parameters; identification travels in the two headers.
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // An absent sign or secret ID is sent as an empty string, so both headers are always
        // present.
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);


        TOGameSDKRequestData.requestGet(getActivity(), "https://user-api.gameplatform.example/user/logout",
                params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, String.class)) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request still ends the local session, so the user cannot get
                        // stuck signed in when the network is down.
                        closeDis();
                    }

                    @Override
                    public void onBody(String body) {
                        // The raw body is only logged; the parsed response is ignored and
                        // onResponse closes the session unconditionally.
                        TOGameSDKLogUtils.i("" + body);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        closeDis();
                    }
                });
    }

    /**
     * Stored user data is cleared before the login dialog opens, so that dialog starts without the
     * old account. The login dialog is shown before dismiss, while this fragment still has a
     * fragment manager.
     */
    private void closeDis() {
        TOGameSDKSharedPreferences.clearUserData(getActivity());
        dismissLoading();
        new TOGameSDKLoginAll().show(getFragmentManager(), "togamesdk_dialog_tag");
        dismiss();
    }

    /**
     * vId is the id of the clicked button, captured by the callback so that one server response
     * can drive six different outcomes.
     */
    private void getUserState(int vId) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // Headers follow the same empty-string rule as in logout.
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        showLoading();

        // The callback is typed as a common bean wrapping a TOGameUserBean, which is why
        // onResponse can cast getData to that class.
        TOGameSDKRequestData.requestGet(getActivity(), "https://user-api.gameplatform.example/user/state",
                params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
                    @Override
                    public void onBody(String body) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        // Any transport failure only shows a network toast; the cached state stays
                        // as it was.
                        showToast(res.getString(R.string.t1g_check_u_net));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {//成功
                            TOGameUserBean user = (TOGameUserBean) commonBean.getData();
                            int userState = user.getUser_state();
                            // The fresh state is saved before branching, so later clicks can be
                            // answered from the cache without another request.
                            TOGameSDKSharedPreferences.updateUserState(getActivity(), userState);
                            // Each branch repeats the local check from onClick with the server's
                            // state. For example, a cached unbound state on the bind button that
                            // the server reports as bound shows the already-bound toast instead of
                            // opening binding.
                            if (vId == R.id.t1gTvBindingAccount) {
                                if (userState == TOGameSDKConfig.NOT_BIND) {
                                    showBindView();
                                } else {
                                    showToast(res.getString(R.string.t1g_has_bind));
                                }
                            } else if (vId == R.id.t1gTvModifyPwd) {
                                // Any bound state (1, or 11, 12 or 13 once email or phone is
                                // verified) may change the password, as in the cached check in
                                // onClick; only 0 is sent to binding.
                                if (userState != TOGameSDKConfig.NOT_BIND) {
                                    new TOGameSDKModifyPassword().show(getFragmentManager(), "togamesdk_dialog_tag");
                                } else {
                                    showToast(res.getString(R.string.t1g_customer_bind_first));
                                    // The 1000 ms delay lets the toast be read before the binding
                                    // dialog covers it. If this dialog is closed in the meantime,
                                    // the binding dialog is not shown.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                new TOGameSDKBindingAccount().show(getFragmentManager(), "togamesdk_dialog_tag");
                                            }
                                        }
                                    }, 1000);
                                }
                            } else if (vId == R.id.t1fTvEmailValidate) {
                                // An unbound account is told to bind first, and showBindView
                                // replaces this dialog with the binding dialog.
                                if (userState == TOGameSDKConfig.NOT_BIND) {//未绑定游戏账号
                                    showToast(res.getString(R.string.t1g_please_bind_account_first));
                                    showBindView();
                                } else if (userState == TOGameSDKConfig.EMAIL_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {//邮箱已验证
                                    showToast(res.getString(R.string.t1g_email_has_checked));
                                } else {
                                    new TOGameSDKValidateEmail().show(getFragmentManager(), "togamesdk_dialog_tag");
                                }
                            } else if (vId == R.id.t1gTvGetByEmail) {
                                // Like the cached path, this only reports the state and requests
                                // no gift.
                                if (userState == TOGameSDKConfig.EMAIL_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {//邮箱已验证
                                    showToast(res.getString(R.string.t1g_gift_toast));
                                } else {
                                    showToast(res.getString(R.string.t1g_need_email_check));
                                }
                            } else if (vId == R.id.t1gTvPhoneValidate) {
                                if (userState == TOGameSDKConfig.NOT_BIND) {//未绑定游戏账号
                                    showToast(res.getString(R.string.t1g_please_bind_account_first));
                                    showBindView();
                                } else if (userState == TOGameSDKConfig.PHONE_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {//手机已验证
                                    showToast(res.getString(R.string.t1g_phone_has_checked));
                                } else {
                                    new TOGameSDKValidatePhone().show(getFragmentManager(), "togamesdk_dialog_tag");
                                }
                            } else if (vId == R.id.t1gTvGetByPhone) {
                                if (userState == TOGameSDKConfig.PHONE_CHECKED || userState == TOGameSDKConfig.ALL_CHECKED) {
                                    showToast(res.getString(R.string.t1g_gift_toast));
                                } else {
                                    showToast(res.getString(R.string.t1g_need_phone_check));
                                }
                            }
                        } else {
                            // A non-success code shows the server's own message, and no state is
                            // saved.
                            showToast(commonBean.getMsg());
                        }
                    }
                });
    }

    /**
     * The binding dialog is shown before this one is dismissed, so the fragment manager is still
     * available when the new dialog is added.
     */
    private void showBindView() {
        new TOGameSDKBindingAccount().show(getFragmentManager(), "togamesdk_dialog_tag");
        dismiss();
    }

    private void getGift(String type) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);


        TOGameSDKRequestData.requestGet(getActivity(), "https://api.gameplatform.example/game/gift",
                params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKCdkeyBean.class)) {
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
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        if (commonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {//成功
                            TOGameSDKCdkeyBean cdkeyBean = (TOGameSDKCdkeyBean) commonBean.getData();
                            TOGameSDKGetGiftSuccess getGiftSuccess = new TOGameSDKGetGiftSuccess();
                            getGiftSuccess.setCdkeyBean(cdkeyBean);
                            getGiftSuccess.show(getFragmentManager(), "togamesdk_dialog_tag");
                        } else {
                            showToast(commonBean.getMsg());
                        }
                    }
                });
    }

}
