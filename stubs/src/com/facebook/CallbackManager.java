/*
 * Stand-in for Facebook login's callback manager (com.facebook), a sign-in service that is not
 * rebuilt. Only the members the SDK calls, plus what LoginButton and a test need.
 *
 * The login button starts sign-in for a result with REQUEST_CODE. The result that comes back to
 * the fragment's onActivityResult is turned into onSuccess (RESULT_OK with an account, made by
 * resultFor, as a real sign-in screen would answer) or onCancel (anything else).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    /** Request code of the sign-in that the login button starts. */
    public static final int REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginButton.registerCallback. */
    public void register(Context context, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        AccessToken.store = context.getSharedPreferences("facebook_login", Context.MODE_PRIVATE);
    }

    /** The result a sign-in screen returns for the account with this id, email and name. */
    public static Intent resultFor(String id, String email, String name) {
        return new Intent()
                .putExtra("token", "facebook-token-" + id)
                .putExtra("id", id)
                .putExtra("email", email)
                .putExtra("name", name);
    }

    /** Returns false for a result that is not the login button's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            // A failed sign-in also ends in onCancel here, while the Facebook SDK reports errors
            // through onError.
            callback.onCancel();
            return true;
        }
        AccessToken accessToken = new AccessToken(data.getStringExtra("token"), data.getStringExtra("id"),
                data.getStringExtra("name"), data.getStringExtra("email"));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
