/*
 * Drives the verification-code screen from a ProgressCallback. onStart focuses the code field,
 * locks the button and starts the fragment's countdown. The finish, progress and state callbacks
 * each end the working state first. A successful bind reloads the stored binding and stops the
 * countdown early. State changes are turned into pay-result notifications.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import com.galdevik.api.entity.BindUnicomInfo;
import com.galdevik.api.pay.core.UnicomPayHelper;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.utils.EncryptUtils;

final class UnicomPayFragmentListener extends ProgressCallback {
	final UnicomPayFragment fragment;
	
	UnicomPayFragmentListener(UnicomPayFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 开始通知
	 */
	@Override
	public final void onStart() {
		fragment.checkCodeEdit.requestFocus();
		fragment.checkCodeEdit.setFocusable(true);	 
		fragment.checkCodeButton.setEnabled(false); 
		fragment.countDownTimer.start();
	}

	/**
	 * 结束通知
	 */
	@Override
	public final void onFinish() {
		UnicomPayFragment.finishWorking(fragment);
	}
	
	/**
	 * 成功通知
	 */
	@Override
	public final void onProgress(int errorId) {		
		// On errorId 0 the masked phone number comes from freshly loaded bind info. Any other
		// errorId only ends the working state.
		UnicomPayFragment.finishWorking(fragment);	
		if (errorId == 0) {  // 开通成功
			BindUnicomInfo info = UnicomPayHelper.loadBindUnicomInfo(fragment.context);

			fragment.phoneNumber = info.getPhoneNo();
			fragment.phoneNumText.setText(EncryptUtils.maskMiddle(info.getPhoneNo()));
			
			UnicomPayFragment.refreshBindState(fragment);
			// Cancelling stops further ticks, so resetCheckCodeButton runs before the timer's own
			// onFinish would.
			fragment.countDownTimer.cancel();
			UnicomPayFragment.resetCheckCodeButton(fragment);			
		}
	}
	
	
	
	/**
	 * 状态改变通知
	 */
	@Override
	public final void onStateChanged(int errorno, boolean hasGotSmsCode) {
		UnicomPayFragment.finishWorking(fragment);
		if (errorno == 0) {
			UnicomPayFragment.notifyPayResult(fragment, 1001);
		} else if (errorno != 2) {
			if (hasGotSmsCode) {
				UnicomPayFragment.notifyPayResult(fragment, 1002);
			}
		}
	}
}
