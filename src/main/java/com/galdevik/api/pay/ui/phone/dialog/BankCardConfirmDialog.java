/*
 * Builds a non-cancelable SMS-code dialog in code and shows it from the constructor. setMessage
 * and setCallback therefore act on a dialog that is already visible. Both buttons route through
 * onClick on this object. Submit passes the trimmed code to the callback, and cancel calls
 * onInputCancel. The dialog is dismissed when the callback returns true or when no callback is
 * set.
 */
package com.galdevik.api.pay.ui.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.api.R;

/**
 * Asks for the SMS code of a bank card payment. It shows itself when built; the buttons report
 * to the DialogCallback, and the dialog closes when the callback returns true.
 */
public class BankCardConfirmDialog implements View.OnClickListener {

	private final Dialog dialog;
	private final TextView messageView;
	private final EditText codeEdit;
	private final Button submitButton;
	private final Button cancelButton;
	private DialogCallback callback;

	public BankCardConfirmDialog(Context context) {
		int padding = DialogUtils.dp(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);

		TextView titleView = new TextView(context);
		titleView.setText("短信验证");
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(titleView);

		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setPadding(0, padding, 0, padding);
		root.addView(messageView);

		codeEdit = new EditText(context);
		codeEdit.setHint("请输入短信验证码");
		// Asks for a numeric keyboard only. The text is still read as a string, trimmed on submit
		// and not validated here.
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		root.addView(codeEdit, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setPadding(0, padding, 0, 0);
		submitButton = addButton(context, buttonRow, "确认支付", R.drawable.select_btn_goon);
		cancelButton = addButton(context, buttonRow, "取消", R.drawable.select_btn_back);
		root.addView(buttonRow);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// Only the two buttons close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	private Button addButton(Context context, LinearLayout row, String text, int background) {
		Button button = new Button(context);
		button.setText(text);
		button.setBackgroundResource(background);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		// Margins are raw pixels, unlike the dp-based padding. With weight 1, the two buttons
		// split the row's spare width evenly.
		params.setMargins(20, 0, 20, 0);
		button.setOnClickListener(this);
		row.addView(button, params);
		return button;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Defaults to true, so with no callback set either button simply closes the dialog. A
		// false from the callback leaves the dialog open with the input as typed.
		boolean close = true;
		if (v == submitButton) {
			if (callback != null) {
				close = callback.onInputSubmitted(codeEdit.getText().toString().trim());
			}
		} else if (v == cancelButton) {
			if (callback != null) {
				close = callback.onInputCancel();
			}
		}
		if (close) {
			dialog.dismiss();
		}
	}
}
