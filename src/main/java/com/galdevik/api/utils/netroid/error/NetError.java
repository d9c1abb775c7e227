package com.galdevik.api.utils.netroid.error;

/** A request failed: no connection or another IO fault. */
public class NetError extends Exception {

    public NetError(String message) {
        super(message);
    }

    public NetError(String message, Throwable cause) {
        super(message, cause);
    }
}
