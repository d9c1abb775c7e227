package com.galdevik.api.entity;

/**
 * Reply to a pay request with a bound bank card.
 */
public class QMoneyPayResp extends AutoType {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
