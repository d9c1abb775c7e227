/*
 * Getters only, so every field is filled by deserialization; an absent String stays null and an
 * absent int stays 0.
 */
package com.galdevik.api.entity;

/**
 * Reply to GetDeviceIdReq.
 */
public class GetDeviceIdResp extends AutoType {

    private int code;
    private String desc;
    /**
     * Callers need code to tell success from failure before using deviceId.
     */
    private String deviceId;
    private String channelId;
    private int type;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getType() {
        return type;
    }
}
