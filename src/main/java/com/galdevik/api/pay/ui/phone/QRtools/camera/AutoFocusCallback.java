package com.galdevik.api.pay.ui.phone.QRtools.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * When a focus run ends, asks the handler again after a pause, so focus keeps following the code.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private Handler handler;
	private int message;

	synchronized void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}

	public synchronized void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL_MS);
			handler = null;
		}
	}
}
