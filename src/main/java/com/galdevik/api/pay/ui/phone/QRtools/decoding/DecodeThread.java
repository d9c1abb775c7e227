/*
 * Runs a looper thread whose handler decodes preview frames. The constructor builds the ZXing
 * hints: the given formats, or only QR_CODE when none are given, plus an optional character set.
 * run() prepares the looper, creates a DecodeHandler with those hints, releases the latch, then
 * loops until a quit message arrives. getHandler blocks on the latch until run has created the
 * handler. The thread must therefore be started before getHandler is called, or the caller waits
 * forever.
 */
package com.galdevik.api.pay.ui.phone.QRtools.decoding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread the preview frames are decoded on, off the main thread.
 */
final class DecodeThread extends Thread {

	private final Context context;
	private final Handler resultHandler;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	/**
	 * Counted down once in run(), after handler is assigned. The latch makes that write visible to
	 * threads returning from await in getHandler.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	/**
	 * With no formats given, QR codes are looked for.
	 */
	DecodeThread(Context context, Handler resultHandler,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.context = context;
		this.resultHandler = resultHandler;
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * Waits until the thread has made its handler.
	 */
	Handler getHandler() {
		boolean interrupted = false;
		while (true) {
			try {
				handlerReady.await();
				break;
			} catch (InterruptedException e) {
				// An interrupt does not stop the wait. It is only remembered, and the flag is set
				// again once the handler is available, so the caller still sees the interrupt.
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(context, resultHandler, hints);
		handlerReady.countDown();
		Looper.loop();
	}
}
