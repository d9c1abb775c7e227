/*
 * Pay callback for the bank-card fragment. Only card verification and state changes react, each
 * first clearing the fragment's requesting flag through resetRequesting; begin, end and
 * pay-finished events are ignored.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import com.galdevik.api.entity.QMoneyVerifyCardNumResp;
import com.galdevik.api.pay.core.callback.PayCallback;

final class BankCardPayCallback extends PayCallback {

	final BankCardPayFragment fragment;
	
	BankCardPayCallback(BankCardPayFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onBegin() {

	}

	@Override
	public final void onEnd() {

	}

	@Override
	public final void onPayFinished(int step, String paytype, String orderid,
			String message) {
		
	}

	@Override
	public final void onCardVerified(int errno, String errmsg,
			QMoneyVerifyCardNumResp resp, boolean canUseCardBalance) {
		BankCardPayFragment.resetRequesting(fragment);
		// Only errno 0 opens the bind-card step, passing on the verified response and whether the
		// card balance may be used; any other errno does nothing beyond the reset.
		if (errno == 0) {
			BankCardPayFragment.openBindBankCard(fragment, canUseCardBalance, resp);
		}
	}

	@Override
	public final void onStateChanged(int state, boolean stateBool) {
		BankCardPayFragment.resetRequesting(fragment);
		// State 0 ends the pay with 1001. Any state other than 2 ends it with 1002, but only when
		// stateBool is true.
		if (state == 0) {
			BankCardPayFragment.openPage(fragment, 1001);
		} else if (state != 2 && stateBool) {
			BankCardPayFragment.openPage(fragment, 1002);
		}
	}

}
