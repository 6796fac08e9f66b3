/*
 * Receives a string result when leaving the game, or the exception on failure.
 */
package com.draratec.togame.callback;

public interface TOGameSDKOutGameCallback {

    public void onTOGameSDKOut(String data);

    public void onTOGameSDKOutError(Exception e);
}
