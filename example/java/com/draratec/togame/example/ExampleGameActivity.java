/*
 * Hosts the SDK in a minimal game screen. onCreate initialises it and registers one callback per
 * event kind, the lifecycle methods forward to it, and the first onResume opens the login chooser.
 * Every callback goes through print, so received records what arrived and in what order, which
 * ExampleRun polls. A successful login stores uid and then reports a role for it, which leads to
 * the create-role callback. onActivityResult lets the SDK claim results first.
 */
package com.draratec.togame.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratec.togame.TOGameSDK;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.callback.TOGameSDKCreateRoleCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.callback.TOGameSDKLogoutCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.callback.TOGameSDKRegisterCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The host game's part: inits the SDK, sets its callbacks, hands it the activity's lifecycle and
 * results, shows the login chooser once, and reports a role once the player is logged in. Each
 * callback prints what it received.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Obtained once when the activity is built; every call below goes to this one reference.
     */
    private final TOGameSDK sdk = TOGameSDK.getInstance();
    /**
     * Set on the first onResume, so later resumes, such as after returning from another screen, do
     * not open the chooser again.
     */
    private boolean loginShown;

    /** What the callbacks received, in order. */
    public final List<String> received = new ArrayList<>();
    /**
     * Null until the login callback runs; ExampleRun reads it to learn which account was made.
     */
    public String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any callback is set and before onResume shows the login view, since onCreate
        // always comes first.
        sdk.init("1001", "example", "example-sign", "1.0");

        sdk.setLoginCallback(new TOGameSDKLoginCallback() {
            @Override
            public void onTOGameSDKLogin(String uid, String username, String session, int groupId, int userState) {
                // Qualified with the outer instance because the parameter of the same name hides
                // the field.
                ExampleGameActivity.this.uid = uid;
                print("login: uid=" + uid + " username=" + username + " session=" + session
                        + " group_id=" + groupId + " user_state=" + userState);
                // the player made a role in the game
                sdk.setRole(ExampleGameActivity.this, "1", "r" + uid, "Hero", "first role");
            }

            @Override
            public void onTOGameSDKLoginError(Exception e) {
                print("login error: " + e);
            }
        });
        sdk.setRegisterCallback(new TOGameSDKRegisterCallback() {
            @Override
            public void onTOGameSDKRegister(String uid, String username, String session, int groupId, int userState) {
                print("register: uid=" + uid + " username=" + username + " session=" + session);
            }

            @Override
            public void onTOGameSDKRegisterError(Exception e) {
                print("register error: " + e);
            }
        });
        sdk.setLogoutCallback(new TOGameSDKLogoutCallback() {
            @Override
            public void onTOGameSDKLogout(String uid, String username, String session) {
                print("logout: uid=" + uid + " username=" + username + " session=" + session);
            }
        });
        sdk.setToGameSDKCreateRoleCallback(new TOGameSDKCreateRoleCallback() {
            @Override
            public void onTOGameSDKCreate(TOGameSDKRoleBean data) {
                // the role bean carries no fields for the game to read
                print("create role: " + (data == null ? "no data" : "a " + data.getClass().getSimpleName()));
            }

            @Override
            public void onTOGameSDKCreateError(Exception e) {
                print("create role error: " + e);
            }
        });
        // Four outcomes are kept apart (success, server error, network error, user cancel), each
        // printed with its own prefix.
        sdk.setToGameSDKPayCallback(new TOGameSDKPayCallback() {
            @Override
            public void onPaySuccess(String param) {
                print("pay success: " + param);
            }

            @Override
            public void onPayError(String msg) {
                print("pay error: " + msg);
            }

            @Override
            public void onNetError(String msg) {
                print("pay net error: " + msg);
            }

            @Override
            public void onPayCancel() {
                print("pay cancel");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super and before the login view is requested.
        sdk.onResume(this);
        if (!loginShown) {
            loginShown = true;
            sdk.showLoginView(this);
        }
    }

    @Override
    protected void onPause() {
        // The SDK hears of the pause before the platform's onPause, the reverse of the order in
        // onResume.
        sdk.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, in the same order as onPause.
        sdk.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK returns true for results it handled; only the others reach the platform's
        // default handling.
        if (!sdk.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Single sink for all callbacks: received keeps every line in arrival order for waitFor and
     * the assertions.
     */
    private void print(String line) {
        received.add(line);
        System.out.println("[callback] " + line);
    }
}
