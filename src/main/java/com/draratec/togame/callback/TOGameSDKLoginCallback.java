package com.draratec.togame.callback;

/**
 * 登录接口回调
 */
public interface TOGameSDKLoginCallback {

    public void onTOGameSDKLogin(String username, String uid, String session, int time, int reg_type);

    public void onTOGameSDKLoginError(Exception e);
}
