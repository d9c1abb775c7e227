package com.galdevik.api.utils.netroid.error;

/** The server did not answer in time. */
public class TimeoutError extends NetError {
    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
