/*
 * Adds the card, card holder and captcha fields to those of QMoneyOrderReq; serializing it writes
 * the inherited fields too.
 */
package com.galdevik.api.entity;

/**
 * Binds a bank card and pays an order with it, confirmed by the SMS captcha and its token.
 */
public class QMoneyBindAndPayReq extends QMoneyOrderReq {

    /**
     * cardNo is the only field with a getter; all the others are written and never read back here.
     */
    private String cardNo;
    private String validDate;
    private String cvv2;
    private String customerName;
    private String idNo;
    private String phone;
    /**
     * credit is a boolean, whereas QMoneyVerifyCardNumResp reports an int cardType.
     */
    private boolean credit;
    private String captcha;
    /**
     * token has the same name as the field QMoneyGetCaptchaResp returns.
     */
    private String token;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCredit(boolean credit) {
        this.credit = credit;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
