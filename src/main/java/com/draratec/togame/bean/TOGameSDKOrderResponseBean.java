/*
 * Order response holding an order and a form bean. Only order passes through a Parcel, since form
 * is neither written nor read, so a rebuilt instance has form null.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单对象
 */
public class TOGameSDKOrderResponseBean implements Parcelable {

    private TOGameSDKOrderBean order;

    private TOGameSDKFormBean form;

    protected TOGameSDKOrderResponseBean(Parcel in) {
        // Uses the order class's loader so the nested Parcelable can be resolved, and must mirror
        // the writeParcelable call in writeToParcel.
        order = in.readParcelable(TOGameSDKOrderBean.class.getClassLoader());
    }

    public static final Creator<TOGameSDKOrderResponseBean> CREATOR = new Creator<TOGameSDKOrderResponseBean>() {
        @Override
        public TOGameSDKOrderResponseBean createFromParcel(Parcel in) {
            return new TOGameSDKOrderResponseBean(in);
        }

        @Override
        public TOGameSDKOrderResponseBean[] newArray(int size) {
            return new TOGameSDKOrderResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed on to the nested order bean.
        dest.writeParcelable(order, flags);
    }

    public TOGameSDKOrderBean getOrder() {
        return order;
    }

    public void setOrder(TOGameSDKOrderBean order) {
        this.order = order;
    }

    public TOGameSDKFormBean getForm() {
        return form;
    }

    public void setForm(TOGameSDKFormBean form) {
        this.form = form;
    }
}
