/*
 * Shows a full-screen WebView dialog that loads the URL given to setmUrl, with SDK request
 * headers, and reports payment outcomes to the SDK's pay callback. Redirects to a custom scheme
 * carry the result: a failure redirect reports its decoded message, and a success redirect
 * triggers a server order lookup that reports success or error and then closes the dialog. The
 * cancle flag starts true and decides whether dismiss reports a cancellation. It is cleared by a
 * failure redirect, by payOrder, or by closing one particular list page.
 */
package com.draratec.togame.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKOrderBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.config.TOGameSDKURLConfig;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.view.TOGameSDKProgressWebView;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKWeb extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TOGameSDKProgressWebView wv;

    private String mUrl;
    /**
     * Once cleared, a later dismiss reports no cancellation, so a payment outcome is never
     * followed by onPayCancel.
     */
    private boolean cancle = true;
    /**
     * Captured from the SDK singleton in onCreateView and null-checked at every use.
     */
    private TOGameSDKPayCallback toGameSDKPayCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // No title bar, a resize for the keyboard, and neither an outside touch nor back can close
        // it, so only the close button or a finished order lookup ends the dialog.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        return inflater.inflate(R.layout.t1g_webview, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {

        // With no URL set, nothing is wired and wv stays null, which onDestroy checks for.
        if (TextUtils.isEmpty(mUrl)) return;
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        wv = view.findViewById(R.id.t1gWv);

        t1gIvClose.setOnClickListener(this);

        WebSettings settings = wv.getSettings();
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setLoadsImagesAutomatically(true);
        // JavaScript and script-opened windows are on, and caching is off, so each load fetches
        // the page fresh.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        wv.setWebViewClient(new WebViewClient() {

            // Payment pages report their result through these custom-scheme redirects
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The whole URL is decoded first and the prefix then removed, so a message
                // parameter of "Card%20declined" yields "Card declined". Returning true keeps the
                // WebView from navigating to the custom scheme.
                if (url.contains("top1game://payment/fail?message=")) {
                    cancle = false;
                    try {
                        String msg = URLDecoder.decode(url, "utf-8").replace("top1game://payment/fail?message=", "");
                        if (toGameSDKPayCallback != null)
                            toGameSDKPayCallback.onPayError(msg + "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("top1game://payment/succeed?order_id=")) {
                    // Strips the prefix and cuts at the first "&": "A123&x=1" gives "A123", and a
                    // value with no "&" is used whole.
                    url = url.replace("top1game://payment/succeed?order_id=", "");
                    int index = url.indexOf("&");
                    String orderId = index < 0 ? url : url.substring(0, index);
                    payOrder(orderId);
                    return true;
                }
                // Any other URL is handled by the default WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Sign and secret id come first, then getHeaders adds device, game and session fields.
        // Headers passed to loadUrl apply to that initial load.
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        headers = getHeaders(getActivity(), headers);
        wv.loadUrl(mUrl, headers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on each start: white background, centered, full width and height.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    public void onDestroy() {
        if (null != wv) {
            // The page is blanked and history cleared, and the view is detached from its parent
            // before destroy(), as WebView teardown requires; nulling wv keeps a second call from
            // repeating this.
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv.clearHistory();

            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.destroy();
            wv = null;
        }
        super.onDestroy();
    }


    /**
     * Must be called before the view is created, because initView reads mUrl once and returns
     * early if it is empty.
     */
    public void setmUrl(String mUrl) {

        this.mUrl = mUrl;
    }

    /**
     * Clears cancle first, so the dismiss at the end reports the outcome and not a cancellation.
     * It sends a GET with order_id. SUCCESS shows the data's status message and calls onPaySuccess
     * with the top-level msg, and any other code calls onPayError. A network error calls
     * onNetError and leaves the dialog open.
     */
    private void payOrder(String orderID) {
        cancle = false;
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderID);

        String url = "https://mobi-p-api.sdkhost.example/pay/order";
        Map<String, String> headers = new HashMap<>();

        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);

        TOGameSDKRequestData.requestGet(getActivity(), url, map, headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.i("" + e.getMessage());
                dismissLoading();
                if (toGameSDKPayCallback != null)
                    toGameSDKPayCallback.onNetError("" + e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean<TOGameSDKOrderBean> orderBeanTOGameSDKCommonBean = (TOGameSDKCommonBean<TOGameSDKOrderBean>) response;
                if (orderBeanTOGameSDKCommonBean.getCode() == TOGameSDKURLConfig.SUCCESS) {
                    String msg = orderBeanTOGameSDKCommonBean.getData().getStatus_msg();
                    showToast(msg);
                    if (toGameSDKPayCallback != null)
                        toGameSDKPayCallback.onPaySuccess(orderBeanTOGameSDKCommonBean.getMsg() + "");
                } else {
                    if (toGameSDKPayCallback != null)
                        toGameSDKPayCallback.onPayError(orderBeanTOGameSDKCommonBean.getMsg() + "");
                }

                dismiss();
            }
        });
    }

    /**
     * Every close path, including the close button and the end of payOrder, runs through here, so
     * onPayCancel fires exactly when cancle is still true.
     */
    @Override
    public void dismiss() {

        if (cancle) {
            showToast("用户已取消！");
            if (toGameSDKPayCallback != null)
                toGameSDKPayCallback.onPayCancel();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            // Closing this list page is not a payment, so no cancellation is reported.
            if (mUrl.contains("https://www.sdk-host.example/active/lists")) {
                cancle = false;
            }
            dismiss();
        }
    }


    /**
     * Adds the game id and channel from manifest meta-data, the OS, OS release, device model, a
     * fixed SDK version and language, and the session only when a non-empty one is stored. It
     * fills the given map in place, or a new one if null, and returns it.
     */
    private static Map<String, String> getHeaders(Context ctx, Map<String, String> headers) {

        if (null == headers)
            headers = new HashMap<>();

        headers.put("game-id", TOGameSDKUtils.getMetaValue(ctx, "com.draratec.togame.TOGameSDKGameID"));
        headers.put("channel", TOGameSDKUtils.getMetaValue(ctx, "com.draratec.togame.TOGameSDKChannel"));
        headers.put("os", "android");
        headers.put("os-version", Build.VERSION.RELEASE);
        headers.put("model", Build.MODEL);
        headers.put("sdk-version", "1.8.1");
        headers.put("lang", "zh-tw");

        if (!TextUtils.isEmpty(TOGameSDKSharedPreferences.getSession(ctx)))
            headers.put("session", TOGameSDKSharedPreferences.getSession(ctx));
        return headers;
    }

}
