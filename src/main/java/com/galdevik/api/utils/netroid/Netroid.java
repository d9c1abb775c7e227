/*
 * Creates a RequestQueue; the given disk cache goes to the queue, which hands it to each request's
 * perform.
 */
package com.galdevik.api.utils.netroid;

import android.content.Context;

import com.galdevik.api.utils.netroid.cache.DiskCache;

public final class Netroid {

    private Netroid() {
    }

    public static RequestQueue newRequestQueue(Context context, DiskCache cache) {
        return new RequestQueue(cache);
    }
}
