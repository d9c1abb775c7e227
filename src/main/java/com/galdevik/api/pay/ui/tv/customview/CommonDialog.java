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
	AlertDialog dialog;
	private DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);

	public CommonDialog(Context paramContext) {
		this.context = paramContext;
	}

	public final void setConfirmListener(ConfirmListener paramConfirmListener) {
		this.confirmListener = paramConfirmListener;
	}

	public final void setCancelListener(CancelListener paramCancelListener) {
		this.cancelListener = paramCancelListener;
	}

	/**
	 * Each call builds the dialog once, shows it and re-inflates the layout, rebinding buttons and
	 * title.
	 */
	public final void setTitle(String paramString) {
		if (this.dialog == null) {
			this.dialog = new AlertDialog.Builder(this.context).create();
		}
		this.dialog.show();
		Window localWindow = this.dialog.getWindow();
		// Content is set after show(), since showing installs the AlertDialog's own layout.
		localWindow.setContentView(R.layout.common_dialog);
		this.cancelButton = ((Button) localWindow.findViewById(R.id.common_dialog_btn_cancel));
		this.confirmButton = ((Button) localWindow.findViewById(R.id.common_dialog_btn_confirm));
		this.titleView = ((TextView) localWindow.findViewById(R.id.common_dialog_tv_title));
		// Nine ems fixes the title width regardless of text length.
		this.titleView.setEms(9);
		this.cancelButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.cancelButton.setOnTouchListener(this);
		this.confirmButton.setOnTouchListener(this);

		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setOnKeyListener(this.keyListener);

		// Focus starts on cancel, so an immediate A press cancels.
		this.cancelButton.requestFocus();
		this.cancelButton.setFocusable(true);
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		// Dim the content behind the dialog
		localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Dialog is slightly translucent and the background dimmed almost fully.
		localLayoutParams.alpha = 0.96F;
		localLayoutParams.dimAmount = 0.96F;
		localWindow.setAttributes(localLayoutParams);
		// A missing title view is only logged.
		if (this.titleView != null) {
			this.titleView.setText("");
			this.titleView.setText(paramString);
			return;
		}
		Log.e("PayDebug", "setDialogTitle==" + paramString);
	}

	public final void onClick(View paramView) {
		int i = paramView.getId();
		// Listeners are optional and run before the dialog is dismissed.
		if (i == R.id.common_dialog_btn_confirm) {
			if (this.confirmListener != null)
				this.confirmListener.onConfirm();
			this.dialog.dismiss();
			return;
		}

		if (i == R.id.common_dialog_btn_cancel) {
			if (this.cancelListener != null)
				this.cancelListener.onCancel();
			this.dialog.dismiss();
			return;
		}
	}

	public final boolean onTouch(View paramView, MotionEvent event) {
		// Touching an unfocused button clicks it on ACTION_UP; a focused one keeps normal click
		// handling.
		if (!paramView.hasFocus()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				paramView.performClick();
				return true;
			}
		}
		return false;
	}
}
