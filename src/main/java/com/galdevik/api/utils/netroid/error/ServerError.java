package com.galdevik.api.utils.netroid.error;

/** The server answered with an error status or a reply that cannot be read. */
public class ServerError extends NetError {

    public ServerError(String message) {
        super(message);
    }

    public ServerError(String message, Throwable cause) {
        super(message, cause);
    }
}
