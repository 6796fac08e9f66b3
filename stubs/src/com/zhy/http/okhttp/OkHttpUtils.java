/*
 * Replacement for the okhttputils library (com.zhy.http.okhttp), which is not served here.
 * Written from the SDK's callers; only the members they use. It hands every request to okhttp3.
 */
package com.zhy.http.okhttp;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Lets the host app choose the client every later request goes through.
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        // Replaces any earlier instance, unlike the library, which keeps the first one made.
        instance = new OkHttpUtils(client);
        return instance;
    }

    /**
     * The instance set by initClient, or one with a default client if initClient was never called.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils(new OkHttpClient());
        }
        return instance;
    }

    /**
     * A GET: params go in the query.
     */
    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    /**
     * A POST: params go in a form body.
     */
    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * Cancels every queued or running call whose tag equals the given one; each reaches onError.
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
