/*
 * Reports whether Wi-Fi, mobile or Ethernet is connected, checking them in that order and
 * returning true at the first connected one.
 */
package com.galdevik.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = null;
        try {
            // getNetworkInfo returns null for a type the device lacks, so each lookup has its own
            // try and a failure moves on to the next type; if none reports CONNECTED the result is
            // false.
            state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (NetworkInfo.State.CONNECTED == state) {
                return true;
            }
        } catch (Exception e) {
        }
        try {
            state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (NetworkInfo.State.CONNECTED == state) {
                return true;
            }
        } catch (Exception e) {
        }

        try {
            state = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).getState();
            if (NetworkInfo.State.CONNECTED == state) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
