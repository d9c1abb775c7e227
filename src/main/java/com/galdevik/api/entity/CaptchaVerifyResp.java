package com.galdevik.api.entity;

/**
 * Reply to CaptchaVerifyReq.
 */
public class CaptchaVerifyResp extends AutoType {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
