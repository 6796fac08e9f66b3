/*
 * Receives the common result of a bind request, or the exception if the request fails.
 */
package com.draratec.togame.callback;

import com.draratec.togame.base.TOGameSDKCommonBean;

public interface TOGameSDKBindCallback {

    public void onTOGameSDKBind(TOGameSDKCommonBean data);

    public void onTOGameSDKBindError(Exception e);
}
