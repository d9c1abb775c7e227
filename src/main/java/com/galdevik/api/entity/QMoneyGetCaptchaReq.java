package com.galdevik.api.entity;

/**
 * Asks the bank to send a bind-and-pay SMS captcha for an order to the card holder's phone.
 */
public class QMoneyGetCaptchaReq extends QMoneyOrderReq {

    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
