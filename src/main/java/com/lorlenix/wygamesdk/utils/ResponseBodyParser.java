package com.lorlenix.wygamesdk.utils;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * The text of a server answer.
 */
public class ResponseBodyParser {

    public static String readString(ResponseBody body) throws IOException {
        return body.string();
    }
}
