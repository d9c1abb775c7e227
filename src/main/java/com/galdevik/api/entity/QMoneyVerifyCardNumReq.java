package com.galdevik.api.entity;

/**
 * Bank card number check request: the reply tells the issuing bank and the card type.
 */
public class QMoneyVerifyCardNumReq extends AutoType {

    private String appId;
    private String cardNo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
