package com.galdevik.api.pay.ui.phone.customview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label followed by an input on one row.
 */
public class CustomEditText extends LinearLayout {

	private final TextView labelView;
	private final EditText inputView;

	public CustomEditText(Context context) {
		this(context, null);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		labelView = new TextView(context);
		inputView = new EditText(context);
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	/**
	 * A one-line numeric input (the phone number and the captcha are digits). A length limit set
	 * before stays.
	 */
	public void setupInput() {
		inputView.setSingleLine(true);
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setInputText(String text) {
		inputView.setText(text);
		inputView.setSelection(inputView.length());
	}

	/**
	 * The text as typed, not trimmed.
	 */
	public String getInputText() {
		return inputView.getText().toString();
	}

	public void setMaxLength(int maxLength) {
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
