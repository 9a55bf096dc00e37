package com.lorlenix.wygamesdk.utils;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of each request to the game's server. Empty values are left out; passwords are
 * given here already in PasswordUtils form.
 */
public class RequestBuilder {
    private static final RequestBuilder INSTANCE = new RequestBuilder();

    public static RequestBuilder getInstance() {
        return INSTANCE;
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null && !keysAndValues[i + 1].isEmpty()) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * One body for every login: by token (uid, token), by account and password, as a new visitor,
     * by WeChat code or by phone and SMS code, chosen by type. extra, when given, is added as is.
     */
    public Map<String, String> buildLoginParams(String uid, String token, String account, String password, String type,
                                                String code, String phone, String smsToken, String channel, Map<String, String> extra) {
        Map<String, String> map = params("uid", uid, "token", token, "account", account, "password", password, "type", type,
                "code", code, "phone", phone, "sms_token", smsToken, "channel", channel);
        if (extra != null) {
            map.putAll(extra);
        }
        return map;
    }

    public Map<String, String> buildRegisterParams(String account, String password) {
        return params("account", account, "password", password);
    }

    public Map<String, String> buildRealNameRequest(String idCard, String realName, AccountInfo accountInfo) {
        return params("uid", accountInfo.getUid(), "token", accountInfo.getToken(), "name", realName, "idcard", idCard);
    }

    /**
     * purpose is "reset", "login" or "bind".
     */
    public Map<String, String> buildSmsCodeParams(String phone, String purpose) {
        return params("phone", phone, "purpose", purpose);
    }

    public Map<String, String> buildResetPwdParams(String phone, String code, String password) {
        return params("phone", phone, "code", code, "password", password);
    }

    public Map<String, String> buildBindParams(String uid, String token, String phone, String code) {
        return params("uid", uid, "token", token, "phone", phone, "code", code);
    }
}
