/*
 * EditText for dates that attaches a DateTextWatcher and a DateFocusListener in both constructors,
 * so instances inflated from layouts reformat typed text as a month followed by a slash.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for entering Date such as ExpiryDate
 */

public class DateEditText extends EditText {
	public DateEditText(Context context, AttributeSet attr) {
		super(context, attr);
		initListeners();
	}

	public DateEditText(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initListeners();
	}

	private void initListeners() {
		this.addTextChangedListener(new DateTextWatcher(this));
		this.setOnFocusChangeListener(new DateFocusListener(this));
	}
}
