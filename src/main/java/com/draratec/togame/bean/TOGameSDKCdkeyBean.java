/*
 * Parcelable gift-code entry pairing a code string with its gift name.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 礼包码对象
 */
public class TOGameSDKCdkeyBean implements Parcelable {

    private String cdkey;

    private String gift_name;

    /**
     * Reads cdkey before gift_name, the same order writeToParcel writes them, so both methods must
     * change together.
     */
    protected TOGameSDKCdkeyBean(Parcel in) {
        cdkey = in.readString();
        gift_name = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<TOGameSDKCdkeyBean> CREATOR = new Creator<TOGameSDKCdkeyBean>() {
        @Override
        public TOGameSDKCdkeyBean createFromParcel(Parcel in) {
            return new TOGameSDKCdkeyBean(in);
        }

        @Override
        public TOGameSDKCdkeyBean[] newArray(int size) {
            return new TOGameSDKCdkeyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cdkey);
        dest.writeString(gift_name);
    }

    public String getCdkey() {
        return cdkey;
    }

    public void setCdkey(String cdkey) {
        this.cdkey = cdkey;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }
}
