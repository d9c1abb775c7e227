/*
 * Setter-only bean: no getter reads the six fields back, so they leave only when the object is
 * serialized. CaptchaVerifyReq extends it, so renaming a field here changes both requests.
 */
package com.galdevik.api.entity;

/**
 * Request for a carrier-billing SMS captcha.
 */
public class CaptchaReq extends AutoType {

    private String appId;
    private String productId;
    private String deviceCode;
    private String telephone;
    /**
     * userId is an int here but a String in QMoneyOrderReq.
     */
    private int userId;
    private String atetId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAtetId(String atetId) {
        this.atetId = atetId;
    }
}
