package com.lorlenix.wygamesdk.bean.cp;

/**
 * What the game hears of a login or a new account: the account's uid and token.
 */
public class LoginInfo {
    private final String uid;
    private final String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
