/*
 * Stand-in for the Google sign-in client (com.google.android.gms.auth.api.signin), a sign-in
 * service that is not rebuilt. Its intent names no screen: started for a result, it is only recorded
 * (under Robolectric), and the result is fed back to the fragment.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.stub.SIGN_IN");
    }
}
