/*
 * Replacement for the Banner 1.4 library (com.youth.banner), which is not served here.
 * Written from the SDK's callers; only the members they use.
 */
package com.youth.banner.listener;

/**
 * Told the position (in the list given to Banner.setImages) of the picture that was tapped.
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
