/*
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), a sign-in service that is
 * not rebuilt. Only the members the SDK calls, plus resultFor for a test.
 *
 * getSignInIntent's intent is started for a result; the result (resultFor builds what a real
 * sign-in screen would answer) is read by getSignedInAccountFromIntent. The signed-in account is
 * kept in the app's preferences, as a real sign-in keeps it, for getLastSignedInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Status code of a sign-in that ended without an account (the user cancelled it). */
    private static final int SIGN_IN_CANCELLED = 12501;

    /** The app's sign-in store, taken when a client is made. */
    private static SharedPreferences store;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        store = prefs(context);
        return new GoogleSignInClient();
    }

    /** The result a sign-in screen returns for the account with this id, email and name. */
    public static Intent resultFor(String id, String email, String name) {
        return new Intent()
                .putExtra("idToken", "google-token-" + id)
                .putExtra("email", email)
                .putExtra("name", name);
    }

    /** A finished task: the account the result carried, or an ApiException when it carried none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("idToken") == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        // store is set only by getClient, so this throws before any client is made; Google's needs
        // no client first.
        store.edit()
                .putString("idToken", data.getStringExtra("idToken"))
                .putString("email", data.getStringExtra("email"))
                .putString("name", data.getStringExtra("name"))
                .apply();
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("idToken"), data.getStringExtra("email"),
                data.getStringExtra("name")), null);
    }

    /** The last signed-in account, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("idToken", null) == null) {
            return null;
        }
        return new GoogleSignInAccount(prefs.getString("idToken", null), prefs.getString("email", null),
                prefs.getString("name", null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
