/*
 * Setter-only base: no field has a getter, so values go in through the setters and leave only when
 * the whole object is serialized, subclass fields included. QMoneyBindAndPayReq,
 * QMoneyGetCaptchaReq and QMoneyPayReq extend it, so a change here reaches all three requests.
 */
package com.galdevik.api.entity;

/**
 * Common part of the bank card requests about one order: the order, the payer's device and
 * what is bought.
 */
public class QMoneyOrderReq extends AutoType {

    private String appId;
    private String orderNo;
    /**
     * userId is a String here but an int in CaptchaReq, UnicomPayReq and PayInfo, so callers must
     * convert it before setting it.
     */
    private String userId;
    private String productId;
    private String deviceCode;
    private String atetId;
    private String channelId;
    private String deviceId;
    /**
     * cpId differs in case from PayInfo's cpid, so the value does not carry over by field name.
     */
    private String cpId;
    private String cpOrderNo;
    private String payPoint;
    /**
     * counts and amount are plain ints, set with no range check.
     */
    private int counts;
    private int amount;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setAtetId(String atetId) {
        this.atetId = atetId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public void setPayPoint(String payPoint) {
        this.payPoint = payPoint;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
