/*
 * Receives order data as a string passed back from a web page.
 */
package com.draratec.togame.callback;

/**
 * Web页面回调
 */
public interface TOGameSDKWebCallback {

    public void orderCallback(String data);
}
