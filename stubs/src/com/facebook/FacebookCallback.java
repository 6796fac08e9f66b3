/*
 * Stand-in for Facebook login's result callback (com.facebook), a sign-in service that is not rebuilt.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
