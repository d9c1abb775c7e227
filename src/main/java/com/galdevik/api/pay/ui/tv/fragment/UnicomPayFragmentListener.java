package com.galdevik.api.pay.ui.tv.fragment;

import com.galdevik.api.entity.BindUnicomInfo;
import com.galdevik.api.pay.core.UnicomPayHelper;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.utils.EncryptUtils;

final class UnicomPayFragmentListener extends ProgressCallback {
	final UnicomPayFragment fragment;
	
	UnicomPayFragmentListener(UnicomPayFragment fragmentIn) {
		this.fragment = fragmentIn;
	}
	
	/**
	 * 开始通知
	 */
	@Override
	public final void onStart() {
		fragment.checkCodeButton.setEnabled(false); 
		fragment.checkCodeEdit.requestFocus();
		fragment.checkCodeEdit.setFocusable(true);	 
		fragment.countDownTimer.start();
	}

	/**
	 * 结束通知
	 */
	@Override
	public final void onFinish() {
		fragment.resetProgress();
	}
	
	/**
	 * 成功通知
	 */
	@Override
	public final void onProgress(int errorId) {		
		fragment.resetProgress();	
		if (errorId == 0) {  // 开通成功
			BindUnicomInfo info = UnicomPayHelper.loadBindUnicomInfo(fragment.context);

			fragment.phoneNumber = info.getPhoneNo();
			fragment.phoneNumText.setText(EncryptUtils.maskMiddle(info.getPhoneNo()));
			
			fragment.refreshBindState();
			fragment.countDownTimer.cancel();
			fragment.showBindView();			
		}
	}
	
	
	
	/**
	 * 状态改变通知
	 */
	@Override
	public final void onStateChanged(int errorno, boolean hasGotSmsCode) {
		fragment.resetProgress();
		if (errorno == 0) {
			fragment.handlePayCode(1001);
		} else if (errorno != 2) {
			if (hasGotSmsCode) {
				fragment.handlePayCode(1002);
			}
		}
	}
}
