package com.galdevik.api.entity;

/**
 * Request that checks a carrier-billing SMS captcha and binds the phone: the captcha request's
 * fields and the captcha.
 */
public class CaptchaVerifyReq extends CaptchaReq {

    private String captcha;

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
