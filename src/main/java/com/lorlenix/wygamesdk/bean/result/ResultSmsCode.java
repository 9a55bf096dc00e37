package com.lorlenix.wygamesdk.bean.result;

/**
 * The server's answer to a request for an SMS code: status and errmsg.
 */
public class ResultSmsCode {

    public static class ResultSmsCodeBody extends ResultLogin.ResultLoginBody {
    }
}
