/*
 * Shows a confirm/cancel dialog and reports the choice to optional ConfirmListener and
 * CancelListener callbacks. setTitle is the call that builds and shows the dialog, and each button
 * click runs its listener and then dismisses it. Remote-control keys go through DialogKeyListener,
 * which reads the package-visible dialog field, and onTouch turns touches on unfocused buttons
 * into clicks.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdevik.api.R;

/**
 * Confirm/cancel alert dialog box
 *
 */
public final class CommonDialog implements View.OnClickListener, View.OnTouchListener {
	private Context context;
	private Button confirmButton;
	private Button cancelButton;
	private TextView titleView;
	private ConfirmListener confirmListener;
	private CancelListener cancelListener;
	/**
	 * Package-visible so DialogKeyListener can check it; null until the first setTitle call, after
	 * which the same AlertDialog is reused.
	 */
	AlertDialog dialog;
	private DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);

	public CommonDialog(Context context) {
		this.context = context;
	}

	public final void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public final void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Creates the dialog on first use and shows it, then on every call replaces its content and
	 * rebinds the buttons and title.
	 */
	public final void setTitle(String title) {
		if (this.dialog == null) {
			this.dialog = new AlertDialog.Builder(this.context).create();
		}
		this.dialog.show();
		Window window = this.dialog.getWindow();
		// Set after show(), since AlertDialog builds its own content when first shown and would
		// otherwise replace this layout.
		window.setContentView(R.layout.common_dialog);
		this.cancelButton = ((Button) window.findViewById(R.id.common_dialog_btn_cancel));
		this.confirmButton = ((Button) window.findViewById(R.id.common_dialog_btn_confirm));
		this.titleView = ((TextView) window.findViewById(R.id.common_dialog_tv_title));
		this.titleView.setEms(9);
		this.cancelButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.cancelButton.setOnTouchListener(this);
		this.confirmButton.setOnTouchListener(this);

		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setOnKeyListener(this.keyListener);

		// Cancel gets the first focus, so a remote's click key acts on Cancel until focus moves.
		this.cancelButton.requestFocus();
		this.cancelButton.setFocusable(true);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Dim the content behind the dialog
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		layoutParams.alpha = 0.96F;
		layoutParams.dimAmount = 0.96F;
		window.setAttributes(layoutParams);
		if (this.titleView != null) {
			this.titleView.setText("");
			this.titleView.setText(title);
			return;
		}
		Log.e("PayDebug", "setDialogTitle==" + title);
	}

	/**
	 * The listener runs before dismiss, so it sees the dialog still showing; with no listener set
	 * the button just closes the dialog.
	 */
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.common_dialog_btn_confirm) {
			if (this.confirmListener != null)
				this.confirmListener.onConfirm();
			this.dialog.dismiss();
			return;
		}

		if (id == R.id.common_dialog_btn_cancel) {
			if (this.cancelListener != null)
				this.cancelListener.onCancel();
			this.dialog.dismiss();
			return;
		}
	}

	/**
	 * A touch release on a button without focus becomes a click and is consumed; a focused button
	 * returns false and handles the touch normally.
	 */
	public final boolean onTouch(View view, MotionEvent event) {
		if (!view.hasFocus()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				view.performClick();
				return true;
			}
		}
		return false;
	}
}
