/*
 * Replacement for the okhttputils library (com.zhy.http.okhttp), which is not served here.
 * Written from the SDK's callers; only the members they use.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request. execute sends it through the client given to OkHttpUtils.initClient.
 */
public class RequestCall {

    private final Request request;
    private Call call;

    RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Sends the request off the main thread. A failed or cancelled call, a non-2xx answer or an
     * exception from parseNetworkResponse reaches onError; otherwise onResponse gets what
     * parseNetworkResponse returned. Both run on the main thread.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(mainHandler, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(mainHandler, callback, call,
                                new IOException("HTTP " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    sendError(mainHandler, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Cancels this call if it was executed; a call that was only built has nothing to cancel.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private static void sendError(Handler mainHandler, final Callback<?> callback,
            final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
