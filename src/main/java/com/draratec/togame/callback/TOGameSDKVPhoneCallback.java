/*
 * Receives the common result of a phone-number request, or the exception if the request fails.
 */
package com.draratec.togame.callback;

import com.draratec.togame.base.TOGameSDKCommonBean;

/**
 * 手机号接口回调
 */
public interface TOGameSDKVPhoneCallback {

    public void onTOGameSDKVPhone(TOGameSDKCommonBean data);

    public void onTOGameSDKVPhoneError(Exception e);
}
