package com.draratec.togame.callback;

/**
 * 注销账号回调
 */
public interface TOGameSDKLogoutCallback {

    public void onTOGameSDKLogout(String username, String session, String uid);
}
