package com.draratec.togame.callback;

/**
 * 注册接口回调
 */
public interface TOGameSDKRegisterCallback {

    public void onTOGameSDKRegister(String uid, String username, String session, int time, int reg_type);

    public void onTOGameSDKRegisterError(Exception e);
}
