package com.galdevik.api.entity;

/**
 * The bank card a user has bound (masked number and short card number).
 */
public class BindBankCardInfo extends AutoType {

    private int userId;
    private String cardNo;
    private String shortCardNo;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getShortCardNo() {
        return shortCardNo;
    }

    public void setShortCardNo(String shortCardNo) {
        this.shortCardNo = shortCardNo;
    }
}
