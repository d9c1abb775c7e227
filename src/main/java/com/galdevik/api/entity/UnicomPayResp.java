package com.galdevik.api.entity;

/**
 * Reply to UnicomPayReq.
 */
public class UnicomPayResp extends AutoType {

    private int code;
    private String desc;
    private String orderNo;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
