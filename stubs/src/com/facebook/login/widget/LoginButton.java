/*
 * Stand-in for Facebook's login button (com.facebook.login.widget), a sign-in service that is not
 * rebuilt. A click starts sign-in for a result (CallbackManager.REQUEST_CODE) through the fragment
 * set on it; the fragment hands the result to its CallbackManager.
 */
package com.facebook.login.widget;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private Fragment fragment;

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fragment set this throws; Facebook's button then signs in from its
                // activity.
                fragment.startActivityForResult(new Intent("com.facebook.stub.SIGN_IN"),
                        CallbackManager.REQUEST_CODE);
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The stand-in's sign-in asks for no permissions, so the list is not used. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(getContext(), callback);
    }
}
