package com.galdevik.api.utils.netroid.error;

/** The sign of a signed reply does not match its data. */
public class SignVerifyError extends NetError {
    public SignVerifyError(String message) {
        super(message);
    }
}
