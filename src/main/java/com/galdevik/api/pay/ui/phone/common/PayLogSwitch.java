package com.galdevik.api.pay.ui.phone.common;

/**
 * Switches the SDK's log output on and off; TraceLogger sets it from its trace folder.
 */
public final class PayLogSwitch {
    public static boolean enabled = false;
}
