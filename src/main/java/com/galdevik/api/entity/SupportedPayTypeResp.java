/*
 * Getters only, filled by deserialization.
 */
package com.galdevik.api.entity;

import java.util.List;

/**
 * Reply to SupportedPayTypeReq: the open pay method codes.
 */
public class SupportedPayTypeResp extends AutoType {

    private int code;
    private String desc;
    private List<PayTypeName> data;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the field as is: null if it was never set, and changes made through it go into this
     * object.
     */
    public List<PayTypeName> getData() {
        return data;
    }

    /**
     * Static nested bean, so it can be built without an outer instance; paymethodCode has only a
     * getter.
     */
    public static class PayTypeName extends AutoType {

        private String paymethodCode;

        public String getPaymethodCode() {
            return paymethodCode;
        }
    }
}
