package com.galdevik.api.pay.ui.phone.activity;

import com.galdevik.api.pay.core.callback.ProgressCallback;

/**
 * UnicomPayHelper's callback for PhoneNumberManagerActivity. onStart and onFinish come from the
 * captcha request, onProgress from the bind request.
 */
final class PayResultCallback extends ProgressCallback {

	final PhoneNumberManagerActivity activity;

	PayResultCallback(PhoneNumberManagerActivity activity) {
		this.activity = activity;
	}

	/**
	 * The captcha request is being sent: the countdown starts.
	 */
	@Override
	public void onStart() {
		activity.countdownButton.setEnabled(false);
		activity.countdownTimer.start();
	}

	/**
	 * The captcha request ended, or was refused before it was sent.
	 */
	@Override
	public void onFinish() {
		activity.working = 0; // IDLE
	}

	/**
	 * The bind request ended with this code; 0 means the phone is bound, and the screen closes.
	 */
	@Override
	public void onProgress(int resultCode) {
		activity.working = 0; // IDLE
		if (resultCode == 0) {
			activity.countdownTimer.cancel();
			activity.finish();
		}
	}
}
