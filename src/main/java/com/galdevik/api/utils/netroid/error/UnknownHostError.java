package com.galdevik.api.utils.netroid.error;

/** The server's host name did not resolve. */
public class UnknownHostError extends NetError {
    public UnknownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}
