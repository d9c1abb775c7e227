/*
 * Dialog callback for the bank card confirm dialog, reaching the fragment through the
 * BankCardPayCallback it holds; both handlers return true after forwarding the input.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import com.galdevik.api.pay.ui.phone.dialog.DialogCallback;

final class BankCardVerifyListener implements DialogCallback {
	final BankCardPayCallback callback;
	
	BankCardVerifyListener(BankCardPayCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public boolean onInputSubmitted(String captcha) {
		callback.fragment.doBindAndPay(captcha);
		return true;
	}

	@Override
	public boolean onInputCancel() {
		callback.fragment.requestCaptcha();
		return true;
	}

}
