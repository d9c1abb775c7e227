/*
 * Mutable envelope with a getter and a setter for each field.
 */
package com.galdevik.api.entity;

/**
 * Signed envelope: the JSON text and its signature.
 */
public class RespVerifyData extends AutoType {

    /**
     * data is a String, so the signed JSON stays text inside the envelope rather than becoming a
     * nested object.
     */
    private String data;
    private String sign;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
