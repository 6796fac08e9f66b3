/*
 * Holds one notice entry as parsed: an image address and the link it leads to.
 */
package com.draratec.togame.bean;

/**
 * 公告对象
 */
public class TOGameSDKBannerBean {

    private String img_url;

    private String link_url;

    public String getImg_url() {
        return img_url;
    }

    public String getLink_url() {
        return link_url;
    }
}
