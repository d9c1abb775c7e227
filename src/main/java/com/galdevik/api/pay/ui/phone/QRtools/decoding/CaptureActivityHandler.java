package com.galdevik.api.pay.ui.phone.QRtools.decoding;

import android.os.Handler;
import android.os.Message;

import com.galdevik.api.pay.ui.phone.QRtools.activity.CaptureActivity;
import com.galdevik.api.pay.ui.phone.QRtools.activity.util.ResourceUtil;
import com.galdevik.api.pay.ui.phone.QRtools.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview, feeds frames to the decode thread one at
 * a time until one decodes, and hands that result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	private final int autoFocusId;
	private final int decodeSucceededId;
	private final int decodeFailedId;
	private final int decodeId;
	private final int quitId;

	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		autoFocusId = ResourceUtil.getId(activity, "auto_focus");
		decodeSucceededId = ResourceUtil.getId(activity, "decode_succeeded");
		decodeFailedId = ResourceUtil.getId(activity, "decode_failed");
		decodeId = ResourceUtil.getId(activity, "decode");
		quitId = ResourceUtil.getId(activity, "quit");

		decodeThread = new DecodeThread(activity, this, decodeFormats, characterSet);
		decodeThread.start();
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == autoFocusId) {
			// Focus again only while frames are still being decoded.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, autoFocusId);
			}
		} else if (message.what == decodeSucceededId) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj);
		} else if (message.what == decodeFailedId) {
			// Nothing found in that frame: decode the next one.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), decodeId);
		}
	}

	/**
	 * Stops the preview and the decode thread, and waits a short while for the thread to end.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), quitId).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// A result or failure posted while quitting is dropped.
		removeMessages(decodeSucceededId);
		removeMessages(decodeFailedId);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), decodeId);
			CameraManager.get().requestAutoFocus(this, autoFocusId);
			activity.drawViewfinder();
		}
	}
}
