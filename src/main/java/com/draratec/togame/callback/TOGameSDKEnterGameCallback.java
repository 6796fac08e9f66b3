/*
 * Receives the role data when a role enters the game, or the exception on failure.
 */
package com.draratec.togame.callback;

import com.draratec.togame.bean.TOGameSDKRoleBean;

public interface TOGameSDKEnterGameCallback {

    public void onTOGameSDKEnter(TOGameSDKRoleBean data);

    public void onTOGameSDKEnterError(Exception e);
}
