/*
 * Parcelable area-code entry holding an area name and its value string, which it writes and reads
 * as two strings in the same order.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 区号对象
 */
public class TOGameSDKAreaCodeBean implements Parcelable {

    private String area;

    private String val;

    /**
     * Reads area before val, matching writeToParcel, so changing the order on only one side swaps
     * the two fields.
     */
    protected TOGameSDKAreaCodeBean(Parcel in) {
        area = in.readString();
        val = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<TOGameSDKAreaCodeBean> CREATOR = new Creator<TOGameSDKAreaCodeBean>() {
        @Override
        public TOGameSDKAreaCodeBean createFromParcel(Parcel in) {
            return new TOGameSDKAreaCodeBean(in);
        }

        @Override
        public TOGameSDKAreaCodeBean[] newArray(int size) {
            return new TOGameSDKAreaCodeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(area);
        dest.writeString(val);
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
