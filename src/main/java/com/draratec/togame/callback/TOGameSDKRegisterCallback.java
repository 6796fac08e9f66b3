/*
 * Receives the new user's uid, name, session, group id and state, or the registration exception.
 */
package com.draratec.togame.callback;

/**
 * 注册接口回调
 */
public interface TOGameSDKRegisterCallback {

    public void onTOGameSDKRegister(String uid, String username, String session, int group_id, int user_state);

    public void onTOGameSDKRegisterError(Exception e);
}
