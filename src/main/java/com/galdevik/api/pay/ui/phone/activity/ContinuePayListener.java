package com.galdevik.api.pay.ui.phone.activity;

import android.view.View;

import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;

/**
 * "继续支付" button of the exit dialog: closes the dialog and leaves the pay screen as it is.
 */
final class ContinuePayListener implements View.OnClickListener {
	final MainActivity activity;

	ContinuePayListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DialogUtils.dismissDialog();
	}
}
