/*
 * Getters only, filled by deserialization; orderNo stays null when the reply carries none.
 */
package com.galdevik.api.entity;

/**
 * Reply to OrderNoReq.
 */
public class OrderNoResp extends AutoType {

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
