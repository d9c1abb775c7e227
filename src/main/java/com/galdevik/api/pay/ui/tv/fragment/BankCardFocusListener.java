/*
 * Focus handler that swaps the system soft keyboard for the fragment's custom card keyboard: the
 * IME is hidden on every change, then the custom keyboard is shown on gaining focus and dismissed
 * on losing it.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.content.Context;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;

final class BankCardFocusListener implements OnFocusChangeListener {

	final BankCardPayFragment fragment;
	
	BankCardFocusListener(BankCardPayFragment fragment) {
		this.fragment = fragment;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.cardNumberEdit.getWindowToken(), 0);
		// Losing focus while cardButtonFocused is 1 drops it back to 0; values 0 and 2 are left
		// unchanged.
		if (!hasFocus && fragment.cardButtonFocused == 1) {
			fragment.cardButtonFocused = 0;
		}
		if (hasFocus) {
			fragment.cardInputHelper.showKeyboard();
		} else {
			fragment.cardInputHelper.dismissKeyboard();
		}
	}

}
