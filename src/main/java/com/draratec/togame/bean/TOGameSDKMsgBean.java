package com.draratec.togame.bean;

/**
 * 消息状态对象: a status above 0 means unread news.
 */
public class TOGameSDKMsgBean {

    /**
     * Zero, the default when unset, reads as no unread news.
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
