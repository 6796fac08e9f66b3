/*
 * Receives the logged-in user's uid, name, session, group id and state, or the login exception.
 */
package com.draratec.togame.callback;

/**
 * 登录接口回调
 */
public interface TOGameSDKLoginCallback {

    public void onTOGameSDKLogin(String uid, String username, String session, int group_id, int user_state);

    public void onTOGameSDKLoginError(Exception e);
}
