/*
 * Sends POST and GET requests through OkHttpUtils and attaches a common set of SDK headers to each
 * one. The shorter overloads pass null headers and reuse the URL as the request tag, then fall
 * through to the fullest overload. That overload builds the headers and executes the request with
 * the caller's callback. Because the URL is the default tag, cancelRequest can cancel by URL,
 * while cancelRequestByTag accepts a custom tag given to the six-argument overloads.
 */
package com.draratec.togame.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class TOGameSDKRequestData {

    public static void requestPost(Context context, String url, Map<String, String> params,
            Callback callback) {
        requestPost(context, url, params, null, callback);
    }

    public static void requestPost(Context context, String url, Map<String, String> params,
            Map<String, String> headers, Callback callback) {
        // The URL is passed twice, once as the address and once as the tag, which is what lets
        // cancelRequest(url) match this request later.
        requestPost(context, url, url, params, headers, callback);
    }

    public static void requestPost(Context context, String url, Object tag,
            Map<String, String> params, Map<String, String> headers, Callback callback) {
        OkHttpUtils.post()
                .url(url)
                .headers(getHeaders(context, headers))
                .params(getParams(context, params))
                .tag(tag)
                .build()
                .execute(callback);
    }

    public static void requestGet(Context context, String url, Map<String, String> params,
            Callback callback) {
        requestGet(context, url, params, null, callback);
    }

    public static void requestGet(Context context, String url, Map<String, String> params,
            Map<String, String> headers, Callback callback) {
        requestGet(context, url, url, params, headers, callback);
    }

    public static void requestGet(Context context, String url, Object tag,
            Map<String, String> params,
            Map<String, String> headers, Callback callback) {
        OkHttpUtils.get()
                .url(url)
                .headers(getHeaders(context, headers))
                .params(getParams(context, params))
                .tag(tag)
                .build()
                .execute(callback);
    }

    private static Map<String, String> getHeaders(Context context, Map<String, String> headers) {
        // When the caller supplies a map, it is modified in place, and the fixed SDK headers below
        // replace any caller entries with the same key names.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put("game-id", TOGameSDKUtils
                .getMetaValue(context, "com.draratec.togame.TOGameSDKGameID"));
        headers.put("channel",
                TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGameSDKChannel"));
        headers.put("os", "android");
        headers.put("os-version", Build.VERSION.RELEASE);
        headers.put("model", Build.MODEL);
        headers.put("sdk-version", "1.8.1");
        headers.put("lang", "zh-tw");
        // The session header is added only when the stored session is non-empty, so requests sent
        // before any session is saved carry no session key.
        if (!TextUtils.isEmpty(TOGameSDKSharedPreferences.getSession(context))) {
            headers.put("session", TOGameSDKSharedPreferences.getSession(context));
        }
        return headers;
    }

    public static void cancelRequest(String tag){
        // Requests are tagged with their URL, so this cancels the running ones sent to it.
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    public static void cancelRequestByTag(Object tag){
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * The parameters are handed back unchanged, so a null map reaches the request builder as null.
     */
    private static Map<String, String> getParams(Context context, Map<String, String> params) {
        return params;
    }
}
