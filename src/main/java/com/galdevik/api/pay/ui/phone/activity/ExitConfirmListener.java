/*
 * Click handler for the confirm button of the exit dialog: it dismisses the dialog through
 * DialogUtils, then ends the pay on MainActivity with code 1003.
 */
package com.galdevik.api.pay.ui.phone.activity;

import android.view.View;

import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;

final class ExitConfirmListener implements View.OnClickListener
{
  final MainActivity activity;

  ExitConfirmListener(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
	 
	  DialogUtils.dismissDialog();
	  activity.notifyPayEnd(1003);
  }
}
