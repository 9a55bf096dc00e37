package com.lorlenix.wygamesdk.constant;

/**
 * Names of the bundled agreement texts (res/raw).
 */
public class AppConstants {
    public static final String userAgreement = "wy_user_agreement";
    public static final String userPrivacy = "wy_user_privacy";
}
