package com.galdevik.api.entity;

/**
 * Reply to a bank card number check: the issuing bank and the card type (1 credit card, 0 debit card).
 */
public class QMoneyVerifyCardNumResp extends AutoType {

    private int code;
    private String desc;
    private String issuer;
    private int cardType;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getCardType() {
        return cardType;
    }
}
