/*
 * Setter-only: nothing reads appId or orderNo back, so they leave only when the object is
 * serialized.
 */
package com.galdevik.api.entity;

/**
 * Request that confirms a paid order.
 */
public class ConfirmPayReq extends AutoType {

    private String appId;
    private String orderNo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
