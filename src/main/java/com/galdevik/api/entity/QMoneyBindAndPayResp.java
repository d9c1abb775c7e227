/*
 * Getters only, filled by deserialization.
 */
package com.galdevik.api.entity;

/**
 * Reply to a bank card bind-and-pay request.
 */
public class QMoneyBindAndPayResp extends AutoType {

    private int code;
    private String desc;
    /**
     * Same name as the shortCardNo of QMoneyPayReq and BindBankCardInfo.
     */
    private String shortCardNo;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getShortCardNo() {
        return shortCardNo;
    }
}
