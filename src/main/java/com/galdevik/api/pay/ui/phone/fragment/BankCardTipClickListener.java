/*
 * Returns the bank card fragment to the card number step, undoing what a successful onCardVerified
 * sets, and closes the dialog.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.view.View;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;

final class BankCardTipClickListener implements View.OnClickListener {
	final BankCardPayFragment fragment;

	BankCardTipClickListener(BankCardPayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Tag 1 marks the first step; verification sets 2.
		fragment.btnFastPay.setTag(1);
		fragment.bindInfoText.setText(R.string.bankcard_fragment_tv_tip);
		fragment.addBankLayout.setVisibility(View.GONE);
		fragment.cardNo.setVisibility(View.VISIBLE);

		DialogUtils.dismissDialog();

	}
}
