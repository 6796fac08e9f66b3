/*
 * Carries an order's id and status text and can travel inside a Parcel, for example as an Intent
 * extra. writeToParcel writes the id, then the message. The Parcel constructor reads them back in
 * that same order, and CREATOR uses it to rebuild instances. Outside a Parcel the fields are only
 * read.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单状态对象
 */
public class TOGameSDKOrderBean implements Parcelable {

    private String order_id;

    private String status_msg;

    /**
     * Read order must match writeToParcel.
     */
    protected TOGameSDKOrderBean(Parcel in) {
        order_id = in.readString();
        status_msg = in.readString();
    }

    /**
     * Parcelable requires this public static field; the platform looks it up by the name CREATOR.
     */
    public static final Creator<TOGameSDKOrderBean> CREATOR = new Creator<TOGameSDKOrderBean>() {
        @Override
        public TOGameSDKOrderBean createFromParcel(Parcel in) {
            return new TOGameSDKOrderBean(in);
        }

        @Override
        public TOGameSDKOrderBean[] newArray(int size) {
            return new TOGameSDKOrderBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(status_msg);
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus_msg() {
        return status_msg;
    }
}
