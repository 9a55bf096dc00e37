package com.lorlenix.wygamesdk.bean.result;

/**
 * The server's answer to a real-name submission: status and errmsg.
 */
public class ResultRealName {

    public static class ResultRealNameBody extends ResultLogin.ResultLoginBody {
    }
}
