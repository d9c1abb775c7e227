/*
 * Getters only, filled by deserialization.
 */
package com.galdevik.api.entity;

/**
 * Reply to QueryOrderReq; state 0 paid, 1 failed.
 */
public class QueryOrderResp extends AutoType {

    private int code;
    private String desc;
    /**
     * state is an int, so a reply without it reads as 0.
     */
    private int state;
    private String orderNo;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getState() {
        return state;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
