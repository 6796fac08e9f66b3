package com.draratec.togame.bean;

/**
 * 支付表单对象: the page that a web channel pays on.
 */
public class TOGameSDKFormBean {

    /**
     * Stays null unless the answer sets it; check it before loading the page.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
