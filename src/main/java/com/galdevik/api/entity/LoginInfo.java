/*
 * Mutable bean with a getter and a setter per field; orientation and payId have the same names and
 * int type as PayInfo's fields.
 */
package com.galdevik.api.entity;

/**
 * Login parameters handed to the login screens.
 */
public class LoginInfo extends AutoType {

    private int orientation;
    private int payId;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }
}
