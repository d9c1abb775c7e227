package com.galdevik.api.entity;

/**
 * Reply to a bank card captcha request.
 */
public class QMoneyGetCaptchaResp extends AutoType {

    private int code;
    private String desc;
    private String token;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getToken() {
        return token;
    }
}
