package com.lorlenix.wygamesdk.bean.result;

/**
 * The server's answer to a password reset: status, errmsg and the user whose name was reset.
 */
public class ResultResetPwd {

    public static class ResultResetPwdBody extends ResultLogin.ResultLoginBody {
    }
}
