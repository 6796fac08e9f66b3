/*
 * Receives the uid, name and session of the account being logged out.
 */
package com.draratec.togame.callback;

/**
 * 注销账号回调
 */
public interface TOGameSDKLogoutCallback {

    public void onTOGameSDKLogout(String uid, String username, String session);
}
