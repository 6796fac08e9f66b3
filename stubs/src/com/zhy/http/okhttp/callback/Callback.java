/*
 * Replacement for the okhttputils library (com.zhy.http.okhttp), which is not served here.
 * Written from the SDK's callers; only the members they use.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a request reports to. parseNetworkResponse runs on the network thread; onError and
 * onResponse run on the main thread. id is always 0.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
