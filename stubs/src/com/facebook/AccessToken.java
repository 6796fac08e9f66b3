/*
 * Stand-in for Facebook login's access token (com.facebook), a sign-in service that is not rebuilt.
 * Only the members the SDK calls. The signed-in token is kept in the app's preferences, as a real
 * sign-in keeps it, so it is there until the app's data is cleared.
 */
package com.facebook;

import android.content.SharedPreferences;

public class AccessToken {

    /** The app's sign-in store; CallbackManager.register hands it over when a login button is set up. */
    static SharedPreferences store;

    private final String token;
    final String userId;
    final String name;
    final String email;

    AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    /** The signed-in token, or null when nobody signed in. */
    public static AccessToken getCurrentAccessToken() {
        if (store == null || store.getString("token", null) == null) {
            return null;
        }
        return new AccessToken(store.getString("token", null), store.getString("id", null),
                store.getString("name", null), store.getString("email", null));
    }

    /**
     * A null token throws here, unlike the Facebook SDK, where null signs out.
     */
    static void setCurrentAccessToken(AccessToken accessToken) {
        store.edit()
                .putString("token", accessToken.token)
                .putString("id", accessToken.userId)
                .putString("name", accessToken.name)
                .putString("email", accessToken.email)
                .apply();
    }
}
