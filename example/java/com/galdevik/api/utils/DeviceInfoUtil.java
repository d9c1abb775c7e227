package com.galdevik.api.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * The host app's part that DeviceInfoHelper calls by reflection as {@code <package>.utils.DeviceInfoUtil}.
 * A host app ships its own; this one serves the example and the tests, whose package is the SDK's.
 */
public final class DeviceInfoUtil {

    public static String getProductId(Context context, ContentResolver cr) {
        return "product-" + getDeviceCode(cr);
    }

    public static String getDeviceCode(ContentResolver cr) {
        String id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        return id != null ? id : "example-device";
    }

    /** Stores the device's atet id where the SDK reads it; the market app fetches it from its server. */
    public static Boolean fetchAtetId(Context context) {
        String atetId = "atet-" + Integer.toHexString(getDeviceCode(context.getContentResolver()).hashCode());
        context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                .putString("DEVICE_ATET_ID", atetId).commit();
        return true;
    }
}
