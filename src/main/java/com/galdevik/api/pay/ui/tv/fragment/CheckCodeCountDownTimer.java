/*
 * Counts down one minute in one-second ticks while the verification-code button is locked. Each
 * tick disables the button, shows the whole seconds left, and routes D-pad focus past it.
 * Finishing restores the button and its focus links.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.os.CountDownTimer;

import com.galdevik.api.R;

final class CheckCodeCountDownTimer extends CountDownTimer {
	final UnicomPayFragment fragment;
	
	CheckCodeCountDownTimer(UnicomPayFragment fragment) {
		// 倒计时总共 1 分钟
		super(1000L * 60, 1000L);
		this.fragment = fragment;
	}

	/**
	 * 重设按钮文本为倒计时
	 */
	@Override
	public final void onTick(long millisUntilFinished) {
		fragment.checkCodeButton.setEnabled(false);
		fragment.checkCodeButton.setText("重新获取     (" + millisUntilFinished / 1000 + "S)");
		// While the button is disabled, focus moving down from the phone field skips it and goes
		// straight to the code field.
		fragment.phoneEdit.setNextFocusDownId(R.id.unicom_pay_fragment_et_check_code);
		fragment.checkCodeEdit.setNextFocusLeftId(R.id.main_activity_tab_unicom_pay);
	}

	/**
	 * 恢复按钮文本为获取
	 */
	@Override
	public final void onFinish() {
		fragment.checkCodeButton.setText("获取验证码");
		fragment.checkCodeButton.setEnabled(true);
		fragment.phoneEdit.setNextFocusDownId(R.id.unicom_pay_fragment_btn_get_check_code);
		fragment.checkCodeEdit.setNextFocusLeftId(R.id.unicom_pay_fragment_btn_get_check_code);
	}
}
