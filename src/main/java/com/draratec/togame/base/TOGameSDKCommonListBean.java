package com.draratec.togame.base;

import java.util.ArrayList;

/**
 * 公共返回列表对象: as TOGameSDKCommonBean, with a list as data.
 */
public class TOGameSDKCommonListBean<T> {

    private int code;

    private String msg;

    /**
     * Stays null unless the parsed answer sets it; check that code is 1 before iterating.
     */
    private ArrayList<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<T> getData() {
        return data;
    }
}
