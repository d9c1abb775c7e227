package com.galdevik.api.entity;

/**
 * Reply to a pay point check.
 */
public class PayPointCheckResp extends AutoType {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
