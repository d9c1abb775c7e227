/*
 * Click handler that closes the given CustomerServiceActivity by calling finish on it; that
 * activity attaches it to its action bar logo.
 */
package com.galdevik.api.pay.ui.phone.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final CustomerServiceActivity activity;
	
	FinishClickListener(CustomerServiceActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		activity.finish();
	}
}
