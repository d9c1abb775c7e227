package com.galdevik.api.entity;

/**
 * The phone number a user has bound for carrier billing.
 */
public class BindUnicomInfo extends AutoType {

    private String phoneNo;
    private int userId;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
