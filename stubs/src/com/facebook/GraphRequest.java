/*
 * Stand-in for Facebook's Graph API request (com.facebook), a service that is not rebuilt.
 * The SDK only asks "/me": every request is answered, on the main thread, with the id, name and
 * email (when there is one) of the account that the token was signed in with.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Callback callback;

    /**
     * graphPath, parameters and httpMethod are ignored, unlike the Facebook SDK, which requests
     * that path.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> me = new HashMap<>();
                me.put("id", accessToken.userId);
                me.put("name", accessToken.name);
                if (!TextUtils.isEmpty(accessToken.email)) {
                    me.put("email", accessToken.email);
                }
                callback.onCompleted(new GraphResponse(new JSONObject(me)));
            }
        });
    }
}
