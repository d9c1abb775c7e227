package com.galdevik.api.pay.ui.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One shared message dialog: a title, a message and a row of buttons the caller builds. The
 * buttons' own click listeners decide what happens and close it with dismissDialog.
 */
public final class DialogUtils {

	private static Dialog dialog;

	private DialogUtils() {
	}

	/**
	 * Closes any dialog still open, then shows a new one. Each button keeps the LinearLayout
	 * params its caller gave it, so weights and margins lay out the row.
	 */
	public static void showDialog(Context context, Button[] buttons, String title, String message) {
		dismissDialog();
		int padding = dp(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setPadding(0, padding, 0, padding);
		root.addView(messageView);

		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);
		if (buttons != null) {
			for (Button button : buttons) {
				if (button.getParent() != null) {
					((ViewGroup) button.getParent()).removeView(button);
				}
				buttonRow.addView(button);
			}
		}
		root.addView(buttonRow);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Closes the dialog shown last. Does nothing when none is open.
	 */
	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
