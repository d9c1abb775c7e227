package com.galdevik.api.entity;

/**
 * Reply to ConfirmPayReq.
 */
public class ConfirmPayResp extends AutoType {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
