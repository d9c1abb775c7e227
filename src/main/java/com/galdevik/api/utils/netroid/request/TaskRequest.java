package com.galdevik.api.utils.netroid.request;

import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.cache.DiskCache;

/** Runs the callback's doTaskInBackground off the main thread; its StateHolder goes to onSuccess. */
public class TaskRequest extends Request<Object> {

    public TaskRequest(NetCallback callback) {
        super(callback);
    }

    @Override
    public Object perform(DiskCache cache) {
        return getCallback().doTaskInBackground();
    }
}
