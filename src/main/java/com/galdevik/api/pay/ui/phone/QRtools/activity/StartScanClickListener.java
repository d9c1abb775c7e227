/*
 * Click listener for the guide's confirm button. It starts CaptureActivity and finishes the guide,
 * so going back from the scanner does not return to it.
 */
package com.galdevik.api.pay.ui.phone.QRtools.activity;

import android.content.Intent;
import android.view.View;

final class StartScanClickListener implements View.OnClickListener {
	  final GuidePaymentActivity activity;

	  StartScanClickListener(GuidePaymentActivity activity) {
	    this.activity = activity;
	  }

	  public final void onClick(View view) {
		  Intent in = new Intent(activity, CaptureActivity.class);
		  activity.startActivity(in);
		  activity.finish();
	  }
}
