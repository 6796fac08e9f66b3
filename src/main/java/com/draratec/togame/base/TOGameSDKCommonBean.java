package com.draratec.togame.base;

/**
 * 公共返回对象: every answer is {"code", "msg", "data"}; code 1 means success.
 */
public class TOGameSDKCommonBean<T> {

    /**
     * Only 1 means success; check it before reading data.
     */
    private int code;

    private String msg;

    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
