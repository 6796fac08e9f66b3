/*
 * Stand-in for a Google sign-in account (com.google.android.gms.auth.api.signin), a sign-in service
 * that is not rebuilt. Only the members the SDK calls.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String idToken, String email, String displayName) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The stand-in's accounts have no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
