package com.galdevik.api.entity;

/**
 * Request that checks a carrier-billing SMS captcha and binds the phone.
 */
public class CaptchaVerifyReq extends AutoType {

    private String appId;
    private String productId;
    private String deviceCode;
    private String telephone;
    private int userId;
    private String captcha;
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

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setAtetId(String atetId) {
        this.atetId = atetId;
    }
}
