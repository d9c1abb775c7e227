/*
 * Touch handler that replaces the system soft keyboard with the fragment's custom card keyboard
 * and moves focus to the touched view. It returns true for every motion event, so the view's own
 * touch handling, such as placing a cursor, never runs.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;

final class BankCardTouchListener implements OnTouchListener {

	final BankCardPayFragment fragment;
	
	BankCardTouchListener(BankCardPayFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.cardNumberEdit.getWindowToken(), 0);
		fragment.cardInputHelper.showKeyboard();
		view.requestFocus();
		view.setFocusable(true);
		return true;
	}

}
