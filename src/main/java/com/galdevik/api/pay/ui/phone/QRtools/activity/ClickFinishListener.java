/*
 * Click listener for the scan screen's cancel button. It finishes CaptureActivity, leaving the
 * scanner without a result.
 */
package com.galdevik.api.pay.ui.phone.QRtools.activity;

import android.view.View;

final class ClickFinishListener implements View.OnClickListener {
  final CaptureActivity activity;

  ClickFinishListener(CaptureActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
	  activity.finish();
  }

}
