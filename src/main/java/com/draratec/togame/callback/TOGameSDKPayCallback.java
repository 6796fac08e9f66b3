/*
 * Reports one payment outcome: success with a parameter, a payment error, a network error, or a
 * cancel.
 */
package com.draratec.togame.callback;

/**
 * 支付结果回调
 */
public interface TOGameSDKPayCallback {

    public void onPaySuccess(String param);

    public void onPayError(String msg);

    public void onNetError(String msg);

    public void onPayCancel();
}
