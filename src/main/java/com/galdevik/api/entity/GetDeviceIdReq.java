/*
 * Setter-only: the four fields are written and never read back here, so they leave only through
 * serialization.
 */
package com.galdevik.api.entity;

/**
 * Request for the server's device id.
 */
public class GetDeviceIdReq extends AutoType {

    private String deviceCode;
    private String productId;
    /**
     * type and channelId have the same names and types as the fields GetDeviceIdResp returns.
     */
    private int type;
    private String channelId;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
