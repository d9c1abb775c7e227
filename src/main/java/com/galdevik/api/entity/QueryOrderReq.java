package com.galdevik.api.entity;

/**
 * Request for the state of an order.
 */
public class QueryOrderReq extends AutoType {

    private String orderNo;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
