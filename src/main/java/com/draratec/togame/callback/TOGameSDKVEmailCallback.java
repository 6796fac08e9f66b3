/*
 * Receives the common result of an email request, or the exception if the request fails.
 */
package com.draratec.togame.callback;

import com.draratec.togame.base.TOGameSDKCommonBean;

/**
 * 邮箱接口回调
 */
public interface TOGameSDKVEmailCallback {

    public void onTOGameSDKVEmail(TOGameSDKCommonBean data);

    public void onTOGameSDKVEmailError(Exception e);
}
