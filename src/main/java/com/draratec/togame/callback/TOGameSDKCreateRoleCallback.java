/*
 * Receives the role data after a role is created, or the exception if creation fails.
 */
package com.draratec.togame.callback;

import com.draratec.togame.bean.TOGameSDKRoleBean;

public interface TOGameSDKCreateRoleCallback {

    public void onTOGameSDKCreate(TOGameSDKRoleBean data);

    public void onTOGameSDKCreateError(Exception e);
}
