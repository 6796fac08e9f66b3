/*
 * Parcelable user record holding id, name, registration type, group, session, state, a long
 * timestamp, sign and password. The Parcel constructor reads the nine fields in exactly the order
 * writeToParcel writes them, so both must change together. equals and hashCode use only uid, so
 * two beans with the same uid but different sessions are equal and collapse to one entry in a
 * HashSet or a HashMap key. Both methods print to standard output on every call.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 用户对象
 */
public class TOGameUserBean implements Parcelable {

    private String uid;

    private String username;

    private int reg_type;

    private int group_id;

    private String session;

    private int user_state;

    private long time;

    private String sign;

    private String password;

    /**
     * Used to build an instance field by field, for example before filling it from a login result.
     */
    public TOGameUserBean() {

    }

    /**
     * Strings, ints and the long are read in write order, so moving reg_type after group_id in
     * only one of the two methods would swap their values.
     */
    public TOGameUserBean(Parcel in) {
        uid = in.readString();
        username = in.readString();
        reg_type = in.readInt();
        group_id = in.readInt();
        session = in.readString();
        user_state = in.readInt();
        // time is read with readLong to match writeLong, and reading it as an int would misalign
        // every field after it.
        time = in.readLong();
        sign = in.readString();
        password = in.readString();
    }

    public static final Creator<TOGameUserBean> CREATOR = new Creator<TOGameUserBean>() {
        @Override
        public TOGameUserBean createFromParcel(Parcel in) {
            return new TOGameUserBean(in);
        }

        @Override
        public TOGameUserBean[] newArray(int size) {
            return new TOGameUserBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeInt(reg_type);
        dest.writeInt(group_id);
        dest.writeString(session);
        dest.writeInt(user_state);
        dest.writeLong(time);
        dest.writeString(sign);
        dest.writeString(password);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getReg_type() {
        return reg_type;
    }

    public void setReg_type(int reg_type) {
        this.reg_type = reg_type;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getUser_state() {
        return user_state;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TOGameUserBean) {
            TOGameUserBean user = (TOGameUserBean) obj;
            System.out.println("equal" + user.uid);
            // Two null uids count as equal.
            return TextUtils.equals(uid, user.uid);
        }
        // For any argument that is not a TOGameUserBean, this falls back to Object's identity
        // comparison.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        System.out.println("Hash" + uid);
        // Consistent with equals since both use uid; a null uid hashes to 0.
        return uid == null ? 0 : uid.hashCode();
    }

}
