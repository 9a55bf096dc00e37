/*
 * Carries one account between screens inside a Bundle, under the wy_key_account_info key. The
 * Parcel constructor reads the seven fields in the same order that writeToParcel writes them, and
 * CREATOR is how the platform rebuilds the object from that Parcel. Later login steps change the
 * object through its setters; the bind screen, for example, sets the phone once a bind succeeds.
 */
package com.lorlenix.wygamesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account as the device keeps it: uid, name, password (in its encoded form once saved), token,
 * login type, bound phone and the time of its last login in milliseconds.
 */
public class AccountInfo implements Parcelable {
    private String uid;
    private String account;
    private String pwd;
    private String token;
    private String loginType;
    private String phone;
    private long time;

    public AccountInfo(String uid, String account, String pwd, String token, String loginType, String phone, long time) {
        this.uid = uid;
        this.account = account;
        this.pwd = pwd;
        this.token = token;
        this.loginType = loginType;
        this.phone = phone;
        this.time = time;
    }

    protected AccountInfo(Parcel in) {
        // The reads must match writeToParcel's order exactly, six strings and then the long. If
        // one read is moved, every later field gets the wrong value, and the long read fails to
        // line up.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong());
    }

    /**
     * Parcelable requires this static field. Bundle.getParcelable uses it on the screens that read
     * the account back from their arguments.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object carries only strings and a long, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(account);
        dest.writeString(pwd);
        dest.writeString(token);
        dest.writeString(loginType);
        dest.writeString(phone);
        // The time goes last as a long, so the constructor's final readLong picks it up.
        dest.writeLong(time);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The bind screen calls this after the server accepts a bind, before the account moves on to
     * the next step.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
