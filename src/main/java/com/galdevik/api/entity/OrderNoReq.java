/*
 * Setter-only: the six fields are never read back here, so they leave only when the object is
 * serialized.
 */
package com.galdevik.api.entity;

/**
 * Request for a new order number.
 */
public class OrderNoReq extends AutoType {

    private String appId;
    private String deviceId;
    private String atetId;
    private String channelId;
    /**
     * deviceType is an int, but versionCode is a String, so a numeric version code must be
     * converted before it is set.
     */
    private int deviceType;
    private String versionCode;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAtetId(String atetId) {
        this.atetId = atetId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
