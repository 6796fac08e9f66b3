/*
 * Serializable description of a single payment option made of four strings: a key, a display name,
 * an image string and a type.
 */
package com.draratec.togame.bean;

import java.io.Serializable;

/**
 * 支付项参数对象
 */
public class TOGameSDKPayBean implements Serializable {

    private String pay_key;

    private String pay_name;

    private String pay_img;

    private String pay_type;

    public String getPay_key() {
        return pay_key;
    }

    public void setPay_key(String pay_key) {
        this.pay_key = pay_key;
    }

    public String getPay_name() {
        return pay_name;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public String getPay_img() {
        return pay_img;
    }

    public void setPay_img(String pay_img) {
        this.pay_img = pay_img;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
}
