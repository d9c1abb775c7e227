/*
 * Setter-only carrier-billing request: none of its 21 fields is read back here, so values go in
 * one by one and leave only when the object is serialized.
 */
package com.galdevik.api.entity;

/**
 * Carrier-billing pay request.
 */
public class UnicomPayReq extends AutoType {

    /**
     * partnerId, cpPrivateInfo and appId differ in case from PayInfo's partnerid, cpprivateinfo
     * and appid, so a PayInfo's JSON does not map onto this class by name.
     */
    private String partnerId;
    /**
     * userId is an int here, as in PayInfo and CaptchaReq, but a String in QMoneyOrderReq.
     */
    private int userId;
    private String deviceId;
    private String productId;
    private String deviceCode;
    private int deviceType;
    private String channelId;
    private String cpId;
    private String cpOrderNo;
    private String cpNotifyUrl;
    private String packageName;
    private String gameName;
    private String appId;
    private String payPoint;
    private int counts;
    /**
     * counts, amount and amountType are plain ints with no range check.
     */
    private int amount;
    private int amountType;
    /**
     * Same name as the orderNo that OrderNoResp returns.
     */
    private String orderNo;
    /**
     * payType, deviceType and amountType have the same names and int type as PayInfo's fields.
     */
    private int payType;
    private String cpPrivateInfo;
    /**
     * atetId is also a field of PayInfo, CaptchaReq, OrderNoReq and QMoneyOrderReq.
     */
    private String atetId;

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public void setCpNotifyUrl(String cpNotifyUrl) {
        this.cpNotifyUrl = cpNotifyUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public void setAmountType(int amountType) {
        this.amountType = amountType;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setCpPrivateInfo(String cpPrivateInfo) {
        this.cpPrivateInfo = cpPrivateInfo;
    }

    public void setAtetId(String atetId) {
        this.atetId = atetId;
    }
}
