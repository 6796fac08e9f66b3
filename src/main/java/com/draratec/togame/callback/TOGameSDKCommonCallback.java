/*
 * Network callback that reads the whole response body as one string, passes it to onBody, then
 * parses that same string with Gson into the type given at construction.
 */
package com.draratec.togame.callback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 公共网络请求回调
 */
public abstract class TOGameSDKCommonCallback<T> extends Callback<T> {

    private Type typeOfT;

    public TOGameSDKCommonCallback(Type typeOfT) {
        this.typeOfT = typeOfT;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String json = response.body().string();
        // onBody gets the raw text before parsing, so it still sees the body when fromJson then
        // throws.
        onBody(json);
        return new Gson().fromJson(json, typeOfT);
    }

    public abstract void onBody(String data);
}
