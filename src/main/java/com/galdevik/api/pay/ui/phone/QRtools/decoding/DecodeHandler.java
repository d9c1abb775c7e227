/*
 * Decodes camera preview frames on the decode thread's looper with a ZXing MultiFormatReader and
 * reports each outcome to a handler on the main side. A "decode" message carries the frame bytes
 * in obj and its width and height in arg1 and arg2. The luminance source comes from the
 * CameraManager singleton. The result goes to resultHandler as "decode_succeeded" with the Result,
 * or as "decode_failed" with no object. A "quit" message stops the looper this handler runs on,
 * which ends the thread. Message ids are resource ids looked up by name, so sender and handler
 * must use the same names.
 */
package com.galdevik.api.pay.ui.phone.QRtools.decoding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdevik.api.pay.ui.phone.QRtools.activity.util.ResourceUtil;
import com.galdevik.api.pay.ui.phone.QRtools.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes the preview frames sent to the decode thread and reports each outcome to the main
 * thread's handler.
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final MultiFormatReader reader;
	private final int decodeId;
	private final int quitId;
	private final int decodeSucceededId;
	private final int decodeFailedId;

	DecodeHandler(Context context, Handler resultHandler, Map<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		reader = new MultiFormatReader();
		reader.setHints(hints);
		// The ids are resolved once here, and handleMessage compares message.what against them. A
		// name that is missing from the resources would make both sides disagree on every message.
		decodeId = ResourceUtil.getId(context, "decode");
		quitId = ResourceUtil.getId(context, "quit");
		decodeSucceededId = ResourceUtil.getId(context, "decode_succeeded");
		decodeFailedId = ResourceUtil.getId(context, "decode_failed");
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == decodeId) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == quitId) {
			// myLooper is the looper of the thread running this handler, the decode thread.
			// Quitting it returns from Looper.loop() in DecodeThread.run, and pending messages are
			// dropped.
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		LuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// The hints set in the constructor stay on the reader, so setHints is not repeated for
			// each frame.
			rawResult = reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// No code in this frame.
		} finally {
			// Runs whether decoding succeeded or threw, so the next frame starts from a fresh
			// reader state.
			reader.reset();
		}

		// Exactly one reply is sent for each decode message, so the sender gets a response for
		// every frame it hands over.
		if (rawResult != null) {
			Message.obtain(resultHandler, decodeSucceededId, rawResult).sendToTarget();
		} else {
			Message.obtain(resultHandler, decodeFailedId).sendToTarget();
		}
	}
}
