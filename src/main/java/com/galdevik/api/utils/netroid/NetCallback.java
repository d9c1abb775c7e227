package com.galdevik.api.utils.netroid;

import com.galdevik.api.utils.cache.StateHolder;
import com.galdevik.api.utils.netroid.error.NetError;

/**
 * Callback of a queued request. All methods except doTaskInBackground run on the main thread:
 * onStart, then onSuccess or onError, then onFinish.
 */
public class NetCallback {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(Object response) {
    }

    public void onError(NetError error) {
    }

    /** Work of a TaskRequest, run off the main thread; the result goes to onSuccess. */
    public StateHolder doTaskInBackground() {
        return null;
    }
}
