/*
 * Forwards a dialog confirmation straight to UnicomPayFragment.unbindPhone for the fragment given
 * at construction.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import com.galdevik.api.pay.ui.tv.customview.ConfirmListener;

final class UnicomPayActionListener implements ConfirmListener {

	final UnicomPayFragment fragment;
	
	UnicomPayActionListener(UnicomPayFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 确认后解除绑定
	 */
	@Override
	public final void onConfirm() {
		UnicomPayFragment.unbindPhone(fragment);		
	}
}
