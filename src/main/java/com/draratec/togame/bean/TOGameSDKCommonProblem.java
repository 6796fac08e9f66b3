/*
 * Serializable wrapper around a list of payment options, each a TOGameSDKPayBean, and the list
 * stays null until it is set.
 */
package com.draratec.togame.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 支付时常见问题对象
 */
public class TOGameSDKCommonProblem implements Serializable {

    ArrayList<TOGameSDKPayBean> pay_list;

    public ArrayList<TOGameSDKPayBean> getPay_list() {
        return pay_list;
    }

    public void setPay_list(ArrayList<TOGameSDKPayBean> pay_list) {
        this.pay_list = pay_list;
    }

}
