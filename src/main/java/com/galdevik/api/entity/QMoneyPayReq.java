package com.galdevik.api.entity;

/**
 * Pays an order with an already bound bank card (its short card number).
 */
public class QMoneyPayReq extends QMoneyOrderReq {

    private String shortCardNo;

    public void setShortCardNo(String shortCardNo) {
        this.shortCardNo = shortCardNo;
    }
}
