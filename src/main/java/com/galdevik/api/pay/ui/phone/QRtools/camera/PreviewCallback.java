package com.galdevik.api.pay.ui.phone.QRtools.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Passes one preview frame, with the preview size, to the handler that asked for it.
 */
final class PreviewCallback implements Camera.PreviewCallback {
	private final CameraManager manager;
	private Handler handler;
	private int message;

	PreviewCallback(CameraManager manager) {
		this.manager = manager;
	}

	synchronized void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}

	public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		if (handler != null && data != null) {
			handler.obtainMessage(message, manager.getPreviewWidth(),
					manager.getPreviewHeight(), data).sendToTarget();
			handler = null;
		}
	}
}
