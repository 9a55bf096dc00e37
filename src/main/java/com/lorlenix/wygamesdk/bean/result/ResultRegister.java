package com.lorlenix.wygamesdk.bean.result;

/**
 * The server's answer to a register; it has the same fields as a login answer.
 */
public class ResultRegister {

    public static class ResultRegisterBody extends ResultLogin.ResultLoginBody {
    }
}
