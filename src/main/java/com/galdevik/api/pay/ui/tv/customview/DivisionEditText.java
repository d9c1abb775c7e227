package com.galdevik.api.pay.ui.tv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose digits are grouped in blocks of four separated by spaces
 *
 */

public class DivisionEditText extends EditText {

	public DivisionEditText(Context context, AttributeSet attr) {
		super(context, attr);
		initListeners();
	}

	public DivisionEditText(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initListeners();
	}

	/**
	 * Both constructors end here, so any instance gets the card-number watcher and the focus
	 * listener.
	 */
	private void initListeners() {
		this.addTextChangedListener(new CardNumberWatcher(this));
		this.setOnFocusChangeListener(new DivisionFocusListener(this));
	}

	/**
	 * Removes all spaces from the buffer and regroups its characters in blocks of four separated by spaces.
	 */
	static StringBuffer formatCardNumber(StringBuffer buffer) {
		// Strips every space in place, advancing only past non-spaces so runs of adjacent spaces
		// are all removed.
		int index = 0;
		while (index < buffer.length()) {
			if (buffer.charAt(index) == ' ') {
				buffer.deleteCharAt(index);
				continue;
			}
			index++;
		}
		// Positions count spaces already inserted: "123456789" becomes "1234 5678 9". Only five
		// separators exist, so digits past the 20th form one unbroken last block.
		for (int i = 0; i < buffer.length(); i++) {
			if (i == 4 || i == 9 || i == 14 || i == 19 || i == 24) {
				buffer.insert(i, ' ');
			}
		}
		return buffer;
	}
}
