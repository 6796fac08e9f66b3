/*
 * Receives either the large-amount member data or the exception that ended the request.
 */
package com.draratec.togame.callback;

import com.draratec.togame.bean.TOGameSDKBigAmountBean;

/**
 * 大额会员接口回调
 */
public interface TOGameSDKBigAmountCallback {

    public void onTOGameSDKBigAmount(TOGameSDKBigAmountBean data);

    public void onTOGameSDKBigAmountError(Exception e);
}
