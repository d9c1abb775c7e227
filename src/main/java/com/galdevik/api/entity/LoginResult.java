package com.galdevik.api.entity;

/**
 * Login result returned to the host as JSON.
 */
public class LoginResult extends AutoType {

    private int retcode;
    private String username;
    private int uid;

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
