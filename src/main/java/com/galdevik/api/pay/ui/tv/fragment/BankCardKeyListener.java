/*
 * Key handler for the bank-card input views that drives the fragment's cardButtonFocused state and
 * the custom keyboard. Enter on an EditText opens the custom keyboard on key-down and is always
 * consumed. D-pad left is consumed and either switches the main activity to tab 0 (state 0 or 2)
 * or moves the state from 1 to 2. Any other key resets the state to 0 unless it is 2, and is
 * passed on.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.utils.KeyCodeUtil;

final class BankCardKeyListener implements OnKeyListener {

	final BankCardPayFragment fragment;

	BankCardKeyListener(BankCardPayFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (keyCode == KeyEvent.KEYCODE_ENTER && v instanceof EditText) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!fragment.cardInputHelper.isKeyboardShowing()) {
					fragment.cardInputHelper.showKeyboard();
				}
			}
			// Returning true on both key-down and key-up keeps the Enter event from reaching the
			// EditText's default handling.
			return true;
		} else {
			Log.i("life", "response");
			if (KeyCodeUtil.isDpadLeft(keyCode)) {
				if (fragment.cardButtonFocused == 2 || fragment.cardButtonFocused == 0) {
					((MainActivity) fragment.context).selectTab(0);
				} else if (fragment.cardButtonFocused == 1) {
					fragment.cardButtonFocused = 2;
				}
				return true;
			} else {
				if (fragment.cardButtonFocused != 2) {
					fragment.cardButtonFocused = 0;
				}
				return false;
			}
		}
	}

}
