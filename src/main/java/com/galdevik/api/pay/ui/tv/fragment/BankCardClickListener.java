/*
 * Click handler for a bank-card pay view. It closes the system soft keyboard tied to the
 * fragment's card-number field, moves focus onto the clicked view and opens the fragment's own
 * on-screen card keyboard instead.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

final class BankCardClickListener implements OnClickListener {

	final BankCardPayFragment fragment;
	
	BankCardClickListener(BankCardPayFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The system IME is hidden first so it does not show alongside the custom keyboard opened
		// at the end.
		imm.hideSoftInputFromWindow(fragment.cardNumberEdit.getWindowToken(), 0);
		v.requestFocus();
		v.setFocusable(true);
		fragment.cardInputHelper.showKeyboard();
	}

}
