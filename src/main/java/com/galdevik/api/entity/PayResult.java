/*
 * Setter-only: values go in through the setters and leave when the object is serialized.
 */
package com.galdevik.api.entity;

/**
 * Pay result returned to the host as JSON.
 */
public class PayResult extends AutoType {

    private int resultCode;
    /**
     * appId and waresId differ in case from PayInfo's appid and waresid, so a PayInfo's JSON does
     * not map onto them by name.
     */
    private String appId;
    private String waresId;
    private String exorderno;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setWaresId(String waresId) {
        this.waresId = waresId;
    }

    public void setExorderno(String exorderno) {
        this.exorderno = exorderno;
    }
}
