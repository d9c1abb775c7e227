package com.galdevik.api.entity;

/**
 * Request for the pay methods open to a device.
 */
public class SupportedPayTypeReq extends AutoType {

    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
