package com.lorlenix.wygamesdk.config;

import java.util.List;

/**
 * The SDK's settings, set by the game before it starts the login, and the state of the current
 * login.
 */
public class SdkConfig {
    /** Address of the game's server, e.g. "http://127.0.0.1:8765/". */
    public static String serverUrl;
    public static String userAgreementUrl;
    public static String userPrivacyUrl;
    public static String logoImageUrl;
    public static boolean disableRegister;

    /** Names of the accounts saved on the device, most recent first (the account drop-down). */
    public static List<String> savedAccounts;
    public static String token;
    public static String account;
    public static boolean isSubscribed;
}
