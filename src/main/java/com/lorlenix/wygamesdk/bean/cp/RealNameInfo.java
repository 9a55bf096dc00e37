package com.lorlenix.wygamesdk.bean.cp;

/**
 * What the game hears of a verified real name: the name and the ID card number.
 */
public class RealNameInfo {
    private final String realName;
    private final String idCard;

    public RealNameInfo(String realName, String idCard) {
        this.realName = realName;
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }
}
