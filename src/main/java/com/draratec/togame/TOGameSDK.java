/*
 * A single shared object through which a game reports role events, sends support requests, starts
 * purchases and shows the floating menu with its dialogs. The game calls init to store the sign
 * and game version, registers listener objects through the setters, and forwards its activity
 * lifecycle so that the menu is built, shown, hidden and torn down. Each report method builds form
 * parameters plus sign and secret-id headers and posts them through TOGameSDKRequestData. On reply
 * it compares the response code with SUCCESS and then calls the matching listener's success or
 * error method. Login state lives in TOGameSDKSharedPreferences, and the fragment manager captured
 * when the menu is first built is shared by the account, bind and banner dialogs.
 */
package com.draratec.togame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.base.TOGameSDKCommonListBean;
import com.draratec.togame.bean.TOGameSDKBannerBean;
import com.draratec.togame.bean.TOGameSDKBigAmountBean;
import com.draratec.togame.bean.TOGameSDKMsgBean;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKBigAmountCallback;
import com.draratec.togame.callback.TOGameSDKBindCallback;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKCreateRoleCallback;
import com.draratec.togame.callback.TOGameSDKEnterGameCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.callback.TOGameSDKLogoutCallback;
import com.draratec.togame.callback.TOGameSDKOutGameCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.callback.TOGameSDKRegisterCallback;
import com.draratec.togame.callback.TOGameSDKVEmailCallback;
import com.draratec.togame.callback.TOGameSDKVPhoneCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.helper.GPay;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.TOGameSDKActive;
import com.draratec.togame.ui.TOGameSDKBindingAccount;
import com.draratec.togame.ui.TOGameSDKCustomerService;
import com.draratec.togame.ui.TOGameSDKLoginAll;
import com.draratec.togame.ui.TOGameSDKValidateAccount;
import com.draratec.togame.ui.TOGameSDKWeb;
import com.draratec.togame.ui.TOGameSDKWebSmallSize;
import com.draratec.togame.ui.view.floatmenu.TOGameSDKFloatViewMenu;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKPackageUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class TOGameSDK {

    /**
     * Created lazily by getInstance. The header-building code reads the sign back through
     * getInstance, so it works with this one object.
     */
    private static TOGameSDK toGameSDK;
    /**
     * Holds the hide-menu confirmation so that its two button handlers can dismiss the same dialog
     * they belong to.
     */
    private AlertDialog alertDialog;

    /**
     * Listeners the game registers through the setters below. The request handlers in this class
     * check each one for null before calling it, so a result for an unset listener is dropped
     * without error.
     */
    private TOGameSDKRegisterCallback registerCallback;
    private TOGameSDKLoginCallback loginCallback;
    private TOGameSDKLogoutCallback logoutCallback;
    private TOGameSDKPayCallback toGameSDKPayCallback;
    private TOGameSDKCreateRoleCallback toGameSDKCreateRoleCallback;
    private TOGameSDKEnterGameCallback toGameSDKEnterGameCallback;
    private TOGameSDKOutGameCallback toGameSDKOutGameCallback;
    private TOGameSDKBigAmountCallback toGameSDKBigAmountCallback;
    private TOGameSDKBindCallback toGameSDKBindCallback;
    private TOGameSDKVPhoneCallback toGameSDKVPhoneCallback;
    private TOGameSDKVEmailCallback toGameSDKVEmailCallback;

    /**
     * Replaced on every recharge call that passes the amount check, so it always refers to the
     * most recent purchase.
     */
    private GPay gPay;

    /**
     * Taken from the activity the first time the menu is built and left in place by closeMenu.
     * Until then it is null, and showBindView, showAccount and the banner dialog do nothing.
     */
    private FragmentManager fragmentManager;
    /**
     * Null means the menu was never built or was dropped by closeMenu. In both cases the next
     * showMenu or openMenu builds it again.
     */
    private TOGameSDKFloatViewMenu toGameSDKFloatViewMenu;

    /**
     * Sent as the sign header on the report requests. A null or empty value is sent as an empty
     * header, not left out.
     */
    private String sign;
    private String secret_id;
    /**
     * gameid and channelid are only stored and returned here. The message and news requests take
     * the game id from getMetaValue instead.
     */
    private String gameid;
    private String channelid;
    /**
     * Stays null until init or setGameVersion is called. It is sent as game_version by bigAmount
     * and requestBannerData.
     */
    private String gameVersion;

    /**
     * Synchronized so that two threads calling this at the same time cannot each create their own
     * instance.
     */
    public synchronized static TOGameSDK getInstance() {
        if (toGameSDK == null) {
            toGameSDK = new TOGameSDK();
        }
        return toGameSDK;
    }

    private TOGameSDK() {

    }

    /**
     * 初始化
     *
     * @param gameid
     * @param channelid
     * @param sign
     */
    public void init(String gameid, String channelid, String sign) {
        // Uses "1.0" as the game version when the caller supplies none.
        init(gameid, channelid, sign, "1.0");
    }

    /**
     * 初始化
     *
     * @param gameid
     * @param channelid
     * @param sign
     * @param gameVersion
     */
    public void init(String gameid, String channelid, String sign, String gameVersion) {
        // Only stores the values and sends no request. Calling it again replaces all four values.
        this.gameid = gameid;
        this.channelid = channelid;
        this.sign = sign;
        this.gameVersion = gameVersion;
    }

    /**
     * 开启TOGame按钮
     */
    public void showMenu(Activity activity) {
        // Building the menu also captures fragmentManager and starts a message request, so the
        // first show in a session costs one network call.
        if (toGameSDKFloatViewMenu == null) {    //创建 FloatView
            initFloatView(activity);
        }
        toGameSDKFloatViewMenu.show();
    }

    /**
     * 暂时隐藏显示
     */
    public void hideMenu() {
        // The menu object is kept, so a later showMenu shows it again without rebuilding it or
        // fetching messages.
        if (toGameSDKFloatViewMenu != null) {
            toGameSDKFloatViewMenu.dismiss();
        }
    }

    /**
     * 关闭 FloatView
     */
    public void closeMenu() {
        if (toGameSDKFloatViewMenu != null) {
            toGameSDKFloatViewMenu.dismiss();
        }
        // Dropping the reference forces the next showMenu or openMenu to build a new menu and
        // request messages again.
        toGameSDKFloatViewMenu = null;

    }

    /**
     * 重新开启 FloatView
     */
    public void openMenu(Activity activity) {
        // A closed menu is built again and then shown, as showMenu does.
        if (toGameSDKFloatViewMenu == null) {
            initFloatView(activity);
        }
        toGameSDKFloatViewMenu.show();
    }

    /**
     * Forwards the flag to TOGameSDKLogUtils.logMode, which decides whether the d, i and e calls
     * in this class print anything.
     */
    public void logOpenOrClose(boolean isLogOpen) {
        TOGameSDKLogUtils.logMode(isLogOpen);
    }

    /**
     * 设置角色信息
     *
     * @param context
     * @param sid
     * @param roleId
     * @param role_name
     * @param remarks
     */
    public void setRole(@NonNull final Context context, @NonNull String sid, @NonNull String roleId, @NonNull String role_name, @NonNull String remarks) {

        // Form fields for the role report. The @NonNull marks are annotations only, and nothing
        // here checks the values.
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("role_id", roleId);
        params.put("role_name", role_name);
        params.put("remarks", remarks);

        Map<String, String> headers = new HashMap<>();
        // The sign comes from this instance, while the secret id is read through getMetaValue for
        // each request. A null or empty value becomes "", so both headers are always present.
        String sign = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

        // The callback is built with a type that pairs the common bean with the role bean.
        // onResponse casts getData to TOGameSDKRoleBean, so the two classes must stay in step.
        TOGameSDKRequestData.requestPost(context, "https://api.sdk-host.example/game/create_role", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKRoleBean.class)) {

            @Override
            public void onBody(String s) {
                TOGameSDKLogUtils.d(s);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
                // On a transport failure the listener receives the original exception, not a
                // TOGameSDKException.
                if (TOGameSDK.this.toGameSDKCreateRoleCallback != null) {
                    TOGameSDK.this.toGameSDKCreateRoleCallback.onTOGameSDKCreateError(e);
                }
            }

            @Override
            public void onResponse(Object response, int i) {
                TOGameSDKCommonBean toGameSDKCommonBean = (TOGameSDKCommonBean) response;
                // Any code other than SUCCESS counts as a failure, even if data is present.
                if (toGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    if (TOGameSDK.this.toGameSDKCreateRoleCallback != null) {
                        TOGameSDK.this.toGameSDKCreateRoleCallback.onTOGameSDKCreate((TOGameSDKRoleBean) toGameSDKCommonBean.getData());
                    }
                } else {
                    // Server failures are wrapped with the fixed ERROR_X code and the server's
                    // message, so the listener cannot see the server's own code.
                    if (TOGameSDK.this.toGameSDKCreateRoleCallback != null) {
                        TOGameSDK.this.toGameSDKCreateRoleCallback.onTOGameSDKCreateError(new TOGameSDKException(TOGameSDKURLConfig.ERROR_X, toGameSDKCommonBean.getMsg()));
                    }
                }
            }

        });
    }

    /**
     * 设置角色进入游戏
     *
     * @param context
     * @param sid
     * @param roleid
     * @param roleName
     * @param vip
     * @param level
     * @param tili
     * @param money
     * @param diamond_credit_card 以 balance 上报
     * @param remarks
     */
    public void enterGame(@NonNull final Context context, @NonNull String sid, @NonNull String roleid, @NonNull String roleName,
                          @NonNull String vip, @NonNull String level, @NonNull String tili, @NonNull String money, @NonNull String diamond_credit_card,
                          @NonNull String remarks) {

        // Only sid and the role id and name go in as top-level fields. The rest of the state is
        // nested in role_info.
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("role_id", roleid);
        params.put("role_name", roleName);

        // Raw Map, so the six values are packed as one JSON object. The balance key carries
        // diamond_credit_card.
        Map info = new HashMap<>();
        info.put("vip", vip);
        info.put("level", level);
        info.put("tili", tili);
        info.put("money", money);
        info.put("balance", diamond_credit_card);
        info.put("remarks", remarks);

        // Sent as a JSON string inside the form. For example, vip "3" and level "20" give a
        // role_info holding "vip":"3" and "level":"20" among the other keys, and HashMap does not
        // fix the key order.
        params.put("role_info", new JSONObject(info).toString());

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

        // Same header and response handling as setRole, only the endpoint and listener differ.
        TOGameSDKRequestData.requestPost(context, "https://api.sdk-host.example/game/game_in", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKRoleBean.class)) {

            @Override
            public void onBody(String s) {
                TOGameSDKLogUtils.d(s);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
                if (TOGameSDK.this.toGameSDKEnterGameCallback != null) {
                    TOGameSDK.this.toGameSDKEnterGameCallback.onTOGameSDKEnterError(e);
                }
            }

            @Override
            public void onResponse(Object response, int i) {
                TOGameSDKCommonBean toGameSDKCommonBean = (TOGameSDKCommonBean) response;
                if (toGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    if (TOGameSDK.this.toGameSDKEnterGameCallback != null) {
                        TOGameSDK.this.toGameSDKEnterGameCallback.onTOGameSDKEnter((TOGameSDKRoleBean) toGameSDKCommonBean.getData());
                    }
                } else {
                    if (TOGameSDK.this.toGameSDKEnterGameCallback != null) {
                        TOGameSDK.this.toGameSDKEnterGameCallback.onTOGameSDKEnterError(new TOGameSDKException(TOGameSDKURLConfig.ERROR_X, toGameSDKCommonBean.getMsg()));
                    }
                }
            }

        });
    }

    /**
     * 游戏退出
     *
     * @param context
     * @param roleid 以 sid 上报
     */
    public void exitGame(@NonNull final Context context, @NonNull String roleid) {

        // Only a null uid stops the call, with ERROR_NOT_LOGIN and no request. An empty uid still
        // goes through.
        String uid = TOGameSDKSharedPreferences.getUid(context);
        if (uid == null) {
            if (TOGameSDK.this.toGameSDKOutGameCallback != null) {
                TOGameSDK.this.toGameSDKOutGameCallback.onTOGameSDKOutError(new TOGameSDKException(TOGameSDKURLConfig.ERROR_NOT_LOGIN, "no login"));
            }
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("sid", roleid);
        // The uid is read from storage a second time rather than reusing the local variable.
        params.put("uid", TOGameSDKSharedPreferences.getUid(context));

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

        // The data type here is String, matching the cast in onResponse before onTOGameSDKOut.
        TOGameSDKRequestData.requestPost(context, "https://api.sdk-host.example/game/game_out", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, String.class)) {

            @Override
            public void onBody(String s) {
                TOGameSDKLogUtils.d(s);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
                if (TOGameSDK.this.toGameSDKOutGameCallback != null) {
                    TOGameSDK.this.toGameSDKOutGameCallback.onTOGameSDKOutError(e);
                }
            }

            @Override
            public void onResponse(Object response, int i) {
                TOGameSDKCommonBean toGameSDKCommonBean = (TOGameSDKCommonBean) response;
                if (toGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    if (TOGameSDK.this.toGameSDKOutGameCallback != null) {
                        TOGameSDK.this.toGameSDKOutGameCallback.onTOGameSDKOut((String) toGameSDKCommonBean.getData());
                    }
                } else {
                    if (TOGameSDK.this.toGameSDKOutGameCallback != null) {
                        TOGameSDK.this.toGameSDKOutGameCallback.onTOGameSDKOutError(new TOGameSDKException(TOGameSDKURLConfig.ERROR_X, toGameSDKCommonBean.getMsg()));
                    }
                }
            }

        });
    }

    /**
     * 注销
     */
    public void logout(final Context context) {
        // The listener is called before the request, with the stored uid, username and session.
        // The later clearUserData would otherwise remove those values first.
        if (TOGameSDK.getInstance().getLogoutCallback() != null) {
            TOGameSDK.getInstance().getLogoutCallback().onTOGameSDKLogout(
                    TOGameSDKSharedPreferences.getUid(context),
                    TOGameSDKSharedPreferences.getUsername(context),
                    TOGameSDKSharedPreferences.getSession(context)
            );
        }

        // The logout request carries no form fields. Only the two headers identify the call.
        Map<String, String> params = new HashMap<>();

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

        TOGameSDKRequestData.requestGet(context, "https://user-api.sdk-host.example/user/logout", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, String.class)) {

            @Override
            public void onBody(String s) {
                TOGameSDKLogUtils.i(s + "");
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // User data is cleared on a network error as well, so the local logout always
                // completes whatever the server does.
                TOGameSDKSharedPreferences.clearUserData(context);
            }

            @Override
            public void onResponse(Object response, int i) {
                // The response code is not checked. Any parsed reply clears the stored user data.
                TOGameSDKSharedPreferences.clearUserData(context);
            }

        });
    }

    /**
     * 提交客服反馈
     */
    public void bigAmount(@NonNull final Context context, @NonNull String roleid, @NonNull String rolename) {
        // Delegates with an empty description, which is sent as an empty gameextend field.
        bigAmount(context, roleid, rolename, "");
    }

    public void bigAmount(@NonNull final Context context, @NonNull String roleid, @NonNull String rolename, String desc) {
        final Map<String, String> params = new HashMap<>();
        params.put("sid", roleid);
        params.put("role_id", rolename);
        // The package name and game version go with each feedback request. gameVersion is null if
        // init was never called.
        params.put("package_name", TOGameSDKPackageUtils.getPackageName(context));
        params.put("game_version", gameVersion);
        // String concatenation turns a null desc into the text "null" rather than an empty field.
        params.put("gameextend", "" + desc);

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);
        TOGameSDKRequestData.requestPost(context, "https://api.sdk-host.example/game/customer_feedback", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKBigAmountBean.class)) {

            @Override
            public void onBody(String s) {
                TOGameSDKLogUtils.d(s);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
                if (TOGameSDK.this.toGameSDKBigAmountCallback != null) {
                    TOGameSDK.this.toGameSDKBigAmountCallback.onTOGameSDKBigAmountError(e);
                }
            }

            @Override
            public void onResponse(Object response, int i) {
                TOGameSDKCommonBean toGameSDKCommonBean = (TOGameSDKCommonBean) response;
                if (toGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    if (TOGameSDK.this.toGameSDKBigAmountCallback != null) {
                        TOGameSDK.this.toGameSDKBigAmountCallback.onTOGameSDKBigAmount((TOGameSDKBigAmountBean) toGameSDKCommonBean.getData());
                    }
                } else {
                    if (TOGameSDK.this.toGameSDKBigAmountCallback != null) {
                        // Unlike the other report calls, the server's own code is passed on in the
                        // exception instead of ERROR_X.
                        TOGameSDK.this.toGameSDKBigAmountCallback.onTOGameSDKBigAmountError(new TOGameSDKException(toGameSDKCommonBean.getCode(), toGameSDKCommonBean.getMsg()));
                    }
                }
            }

        });
    }

    /**
     * 支付
     *
     * @param amount
     * @param currency
     * @param channel   以 sid 上报
     * @param roleName
     * @param productId
     * @param roleid
     * @param desc
     */
    public void recharge(@NonNull final Activity activity, @NonNull int amount, @NonNull String currency, @NonNull String channel
            , @NonNull String roleName, @NonNull String productId, @NonNull String roleid, String desc) {
        // A zero or negative amount only logs and returns. No listener is called and no GPay is
        // created.
        if (amount <= 0) {
            TOGameSDKLogUtils.e("amount can not less than or equal to 0");
            return;
        }
        // A null desc becomes "", so gameextend never carries a null.
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        Map<String, String> params = new HashMap<>();
        // The int is sent as text, for example 100 becomes "100".
        params.put("amount", "" + amount);
        params.put("gameCurrency", currency);
        params.put("sid", channel);
        params.put("role", roleName);
        // A null productId becomes "" before it goes both into the params and into the GPay
        // constructor.
        if (TextUtils.isEmpty(productId)) {
            productId = "";
        }
        params.put("productid", productId);
        params.put("role_id", roleid);
        params.put("gameextend", desc);

        // The same params map is handed to GPay, and pay starts the purchase. The result is
        // handled outside this method.
        gPay = new GPay(activity, productId, params);
        gPay.pay();
    }

    /**
     * Plain accessors for the listeners. Passing null to a setter removes the listener, and later
     * results for it are dropped.
     */
    public TOGameSDKRegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public void setRegisterCallback(TOGameSDKRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    public TOGameSDKLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(TOGameSDKLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public TOGameSDKLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(TOGameSDKLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public TOGameSDKPayCallback getToGameSDKPayCallback() {
        return toGameSDKPayCallback;
    }

    public void setToGameSDKPayCallback(TOGameSDKPayCallback toGameSDKPayCallback) {
        this.toGameSDKPayCallback = toGameSDKPayCallback;
    }

    public TOGameSDKCreateRoleCallback getToGameSDKCreateRoleCallback() {
        return toGameSDKCreateRoleCallback;
    }

    public void setToGameSDKCreateRoleCallback(TOGameSDKCreateRoleCallback toGameSDKCreateRoleCallback) {
        this.toGameSDKCreateRoleCallback = toGameSDKCreateRoleCallback;
    }

    public TOGameSDKEnterGameCallback getToGameSDKEnterGameCallback() {
        return toGameSDKEnterGameCallback;
    }

    public void setToGameSDKEnterGameCallback(TOGameSDKEnterGameCallback toGameSDKEnterGameCallback) {
        this.toGameSDKEnterGameCallback = toGameSDKEnterGameCallback;
    }

    public TOGameSDKOutGameCallback getToGameSDKOutGameCallback() {
        return toGameSDKOutGameCallback;
    }

    public void setToGameSDKOutGameCallback(TOGameSDKOutGameCallback toGameSDKOutGameCallback) {
        this.toGameSDKOutGameCallback = toGameSDKOutGameCallback;
    }

    public TOGameSDKBigAmountCallback getToGameSDKBigAmountCallback() {
        return toGameSDKBigAmountCallback;
    }

    public void setToGameSDKBigAmountCallback(TOGameSDKBigAmountCallback toGameSDKBigAmountCallback) {
        this.toGameSDKBigAmountCallback = toGameSDKBigAmountCallback;
    }

    public TOGameSDKBindCallback getToGameSDKBindCallback() {
        return toGameSDKBindCallback;
    }

    public void setToGameSDKBindCallback(TOGameSDKBindCallback toGameSDKBindCallback) {
        this.toGameSDKBindCallback = toGameSDKBindCallback;
    }

    public TOGameSDKVPhoneCallback getToGameSDKVPhoneCallback() {
        return toGameSDKVPhoneCallback;
    }

    public void setToGameSDKVPhoneCallback(TOGameSDKVPhoneCallback toGameSDKVPhoneCallback) {
        this.toGameSDKVPhoneCallback = toGameSDKVPhoneCallback;
    }

    public TOGameSDKVEmailCallback getToGameSDKVEmailCallback() {
        return toGameSDKVEmailCallback;
    }

    public void setToGameSDKVEmailCallback(TOGameSDKVEmailCallback toGameSDKVEmailCallback) {
        this.toGameSDKVEmailCallback = toGameSDKVEmailCallback;
    }

    /**
     * Shows the menu, building it on first use or after onDestory.
     */
    public void onResume(Activity activity) {
        showMenu(activity);
    }

    /**
     * Only hides the menu, so the next onResume shows the same object without a rebuild.
     */
    public void onPause() {
        hideMenu();
    }

    public void onStop() {
        hideMenu();
    }

    /**
     * Drops the menu, so the next onResume builds it again and requests messages anew.
     */
    public void onDestory() {
        closeMenu();
    }

    /**
     * The FragmentManager stored here is the one showBindView, showAccount and the notice dialog
     * use. It stays null until the menu has been built once; until then those two do nothing.
     */
    private void initFloatView(final Activity activity) {

        // Guards against a second build when the menu already exists, keeping the existing
        // listeners and fragmentManager.
        if (toGameSDKFloatViewMenu != null) {
            return;
        }

        // Captured once here. All dialogs opened later through fragmentManager use this activity's
        // manager.
        fragmentManager = activity.getFragmentManager();
        toGameSDKFloatViewMenu = new TOGameSDKFloatViewMenu(activity);
        toGameSDKFloatViewMenu.setOnClickListener(new TOGameSDKFloatViewMenu.OnClickListener() {
            @Override
            public void onAccountClick() {
                // A stored user with a non-empty uid gets the account dialog. Otherwise the login
                // dialog opens.
                TOGameUserBean toGameUserBean = TOGameSDKSharedPreferences.getUserInfo(activity);
                if (toGameUserBean != null && !TextUtils.isEmpty(toGameUserBean.getUid())) {
                    TOGameSDKValidateAccount accountFragment = new TOGameSDKValidateAccount();
                    accountFragment.show(fragmentManager, "togamesdk_dialog_tag");
                } else {
                    TOGameSDKLoginAll accountFragment = new TOGameSDKLoginAll();
                    accountFragment.show(fragmentManager, "togamesdk_dialog_tag");
                }
            }

            @Override
            public void onCustomerClick() {
                TOGameSDKCustomerService customerService = new TOGameSDKCustomerService();
                customerService.show(fragmentManager, "togamesdk_dialog_tag");
            }

            @Override
            public void onMsgClick() {
                // The read time is stored in seconds, for example 1234567 ms gives 1234. getMsgs
                // later sends it as timestr, and the status is reset to 0 so the dots stay off.
                TOGameSDKSharedPreferences.saveMsgStatusTs(activity, System.currentTimeMillis() / 1000);
                TOGameSDKSharedPreferences.saveMsgStatus(activity, 0);
                toGameSDKFloatViewMenu.hideDot();
                toGameSDKFloatViewMenu.hideMsgDot();
                TOGameSDKWebSmallSize dialogHTML = new TOGameSDKWebSmallSize();
                // The news page takes the game id from getMetaValue and opens with the activity's
                // own manager rather than the stored one.
                dialogHTML.setmUrl("https://www.sdk-host.example/cms/news?gid=" + TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGameSDKGameID"));
                dialogHTML.show(activity.getFragmentManager(), "togamesdk_dialog_tag");

            }

            @Override
            public void onActiveClick() {
                // Requests banners with no showToday check, unlike showActive.
                requestBannerData(activity);
            }
        });

        toGameSDKFloatViewMenu.setOnLongClickListener(new TOGameSDKFloatViewMenu.OnLongClickListener() {
            @Override
            public void onCustomerLongClick() {
                // Long press asks for confirmation before hiding. The dialog cannot be cancelled
                // by touching outside it.
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle("溫馨提示")
                        .setMessage("您確定要隱藏GameHub懸浮按鈕嗎？")
                        .setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        })
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only hides the menu, so it comes back on the next onResume
                                // through showMenu.
                                TOGameSDK.getInstance().hideMenu();
                                alertDialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });

        // A positive stored status shows both dots straight away, before the server answers the
        // request below.
        if (TOGameSDKSharedPreferences.getMsgStatus(activity) > 0) {
            toGameSDKFloatViewMenu.showDot();
            toGameSDKFloatViewMenu.showMsgDot();
        }
        // Runs once per build, so the message state refreshes only when the menu is created.
        getMsgs(activity);

    }

    /**
     * Returns true with no dialog when a stored user has a non-empty uid. Otherwise it opens the
     * login dialog and returns false.
     */
    public boolean showLoginView(Activity activity) {
        TOGameUserBean toGameUserBean = TOGameSDKSharedPreferences.getUserInfo(activity);
        if (toGameUserBean != null && !TextUtils.isEmpty(toGameUserBean.getUid())) {
            return true;
        }
        TOGameSDKLoginAll accountFragment = new TOGameSDKLoginAll();
        accountFragment.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        return false;
    }

    public void showWebView(Activity activity, String strUrl) {
        // A null or empty URL is ignored and nothing is shown.
        if (TextUtils.isEmpty(strUrl)) return;
        // Passing either check is enough. A string that fails both is silently ignored.
        if (Patterns.WEB_URL.matcher(strUrl).matches() || URLUtil.isValidUrl(strUrl)) {
            TOGameSDKWeb dialogWeb = new TOGameSDKWeb();
            dialogWeb.setmUrl(strUrl);
            dialogWeb.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        }
    }

    ///////////////////////////////////////getter & setter begin///////////////////////////////////////

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSecret_id() {
        return secret_id;
    }

    public void setSecret_id(String secret_id) {
        this.secret_id = secret_id;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    /**
     * Reads the uid straight from storage, so it reflects logout's clearUserData as soon as that
     * runs.
     */
    public String getUserId(Context context) {
        return TOGameSDKSharedPreferences.getUid(context);
    }

    public int getUserState(Context context) {
        return TOGameSDKSharedPreferences.getUserState(context);
    }

    ///////////////////////////////////////getter & setter end///////////////////////////////////////


    public String sdkVersion() {
        // This literal is repeated in the fbFuns URL, so both places must change together.
        return "1.8.1";
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        Log.i("togame", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // With no billing helper the result counts as handled and true is returned.
        if (TOGameSDKConfig.mHelper == null) return true;

        // 把结果交给IABUtil处理
        if (!TOGameSDKConfig.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // False tells the caller the helper did not take this result, so the activity should
            // process it itself.
            return false;
        } else {
            Log.i("togame", "onActivityResult handled by IABUtil.");
        }
        return true;
    }


    public void getMsgs(final Context context) {

        Map<String, String> params = new HashMap<>();
        // This request uses the overload without headers. The game id comes from getMetaValue.
        params.put("gid", TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGameSDKGameID"));
        // The last read time saved by onMsgClick, in seconds.
        params.put("timestr", "" + TOGameSDKSharedPreferences.getMsgStatusTs(context));

        TOGameSDKRequestData.requestPost(context, "https://www.sdk-host.example/cms/msgs", params, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKMsgBean.class)) {

            @Override
            public void onBody(String s) {
                TOGameSDKLogUtils.d(s);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
            }

            @Override
            public void onResponse(Object response, int i) {
                TOGameSDKCommonBean toGameSDKCommonBean = (TOGameSDKCommonBean) response;
                if (toGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    // Casts the data to TOGameSDKMsgBean, matching the type given to the callback.
                    int stats = ((TOGameSDKMsgBean) toGameSDKCommonBean.getData()).getStatus();
                    int saveStats = TOGameSDKSharedPreferences.getMsgStatus(context);
                    // This return comes before the save, so a positive status that arrives after
                    // closeMenu is not stored.
                    if (TOGameSDK.this.toGameSDKFloatViewMenu == null) return;
                    if (stats > 0) {
                        TOGameSDKSharedPreferences.saveMsgStatus(context, stats);
                    }
                    // The dot uses both the new and the saved status. For example, a new status of
                    // 0 with a saved 3 still shows the dot, and only 0 and 0 hides it.
                    if (stats > 0 || saveStats > 0) {
                        TOGameSDK.this.toGameSDKFloatViewMenu.showDot();
                    } else {
                        TOGameSDK.this.toGameSDKFloatViewMenu.hideDot();
                    }
                }
            }

        });

    }

    /**
     * The sdk-version value must match sdkVersion, since both are separate literals.
     */
    public void fbFuns(final Activity activity, @NonNull String roleid, @NonNull String rolename) {
        // The ids are encoded into the query. The URL then goes through showWebView's checks.
        showWebView(activity, "https://www.sdk-host.example/active/lists" + "?sid=" + Uri.encode(roleid) + "&rid=" + Uri.encode(rolename) + "&sdk-version=" + "1.8.1");
    }

    public void showBindView() {
        // Does nothing until the menu has been built once, since the manager comes from
        // initFloatView.
        if (fragmentManager == null) return;
        TOGameSDKBindingAccount accountFragment = new TOGameSDKBindingAccount();
        accountFragment.show(fragmentManager, "togamesdk_dialog_tag");
    }

    public void showAccount() {
        if (fragmentManager == null) return;
        TOGameSDKValidateAccount accountFragment = new TOGameSDKValidateAccount();
        accountFragment.show(fragmentManager, "togamesdk_dialog_tag");
    }

    public void showActive(Activity activity) {
        // The banner request runs only when TOGameSDKSharedPreferences.showToday returns true.
        if (TOGameSDKSharedPreferences.showToday(activity)) {
            requestBannerData(activity);
        }
    }

    private void requestBannerData(final Context context) {
        Map<String, String> params = new HashMap<>();
        // The platform type, package name and game version go with each banner request.
        params.put("type", "android");
        params.put("package_name", TOGameSDKPackageUtils.getPackageName(context));
        params.put("game_version", gameVersion);

        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

        TOGameSDKRequestData.requestPost(context, "https://api.sdk-host.example/game/game_notice", params, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonListBean.class, TOGameSDKBannerBean.class)) {

            @Override
            public void onBody(String s) {
                TOGameSDKLogUtils.d(s);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
            }

            @Override
            public void onResponse(Object response, int i) {
                TOGameSDKCommonListBean toGameSDKCommonListBean = (TOGameSDKCommonListBean) response;
                // A null response is ignored without logging.
                if (toGameSDKCommonListBean == null) return;
                if (toGameSDKCommonListBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    ArrayList<TOGameSDKBannerBean> dataList = toGameSDKCommonListBean.getData();
                    // A null or empty list opens no dialog.
                    if (dataList == null || dataList.size() <= 0) {
                        return;
                    }
                    TOGameSDKActive toGameSDKActive = new TOGameSDKActive();
                    toGameSDKActive.setData(dataList);
                    // With no menu built yet, the banners are fetched but never shown.
                    if (TOGameSDK.this.fragmentManager != null) {
                        toGameSDKActive.show(TOGameSDK.this.fragmentManager, "togamesdk_dialog_tag");
                    }
                }
            }

        });
    }

    /**
     * Returns null until init or setGameVersion has been called.
     */
    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
