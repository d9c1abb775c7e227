package com.galdevik.api.pay.ui.phone.activity;

import android.os.CountDownTimer;

/**
 * One minute after a captcha is requested, the button stays disabled and shows the seconds left.
 */
final class CaptchaCountdownTimer extends CountDownTimer {

	final PhoneNumberManagerActivity activity;

	CaptchaCountdownTimer(PhoneNumberManagerActivity activity) {
		super(60 * 1000, 1000);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.countdownButton.setEnabled(false);
		activity.countdownButton.setText("重新获取(" + millisUntilFinished / 1000 + "S)");
	}

	@Override
	public void onFinish() {
		activity.countdownButton.setText("获取验证码");
		activity.countdownButton.setEnabled(true);
	}
}
