package com.galdevik.api.utils.netroid.request;

import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.cache.DiskCache;
import com.galdevik.api.utils.netroid.error.NetError;

/**
 * A unit of work for the RequestQueue: perform runs off the main thread, its result or error
 * goes to the callback on the main thread.
 */
public abstract class Request<T> {

    private final NetCallback callback;

    protected Request(NetCallback callback) {
        this.callback = callback;
    }

    public NetCallback getCallback() {
        return callback;
    }

    public abstract T perform(DiskCache cache) throws NetError;
}
