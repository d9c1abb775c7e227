/*
 * Keeps one lazily built RequestQueue for the process; release stops it and clears the field, so
 * the next getRequestQueue builds a fresh one.
 */
package com.galdevik.api.utils.cache;

import android.content.Context;

import com.galdevik.api.utils.netroid.Netroid;
import com.galdevik.api.utils.netroid.RequestQueue;
import com.galdevik.api.utils.netroid.cache.DiskCache;

import java.io.File;

public final class RequestQueueHolder {
	
	 private static RequestQueue requestQueue;

	    private static Object lock = new Object();

	    public synchronized static void release() {
	        synchronized (lock) {
	            if (requestQueue != null) {
	                requestQueue.stop();
	            }
	            requestQueue = null;
	        }
	    }
	    
	    public synchronized static RequestQueue getRequestQueue(Context context) {
	        synchronized (lock) {
	            if (requestQueue == null) {
	                // Build request queue
	                File cacheDir = new File(context.getCacheDir(), "netroid");
	                // The queue holds the application context, while its disk cache lives in a
	                // "netroid" folder under the caller's cache directory.
	                requestQueue = Netroid.newRequestQueue(context.getApplicationContext(), new DiskCache(cacheDir));
	            }
	            return requestQueue;
	        }
	    }
}
