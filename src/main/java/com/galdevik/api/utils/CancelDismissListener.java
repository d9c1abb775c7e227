/*
 * Cancel listener that dismisses the dialog it is attached to; the only constructor leaves
 * wrappedListener null, so onCancel does nothing beyond dismissing.
 */
package com.galdevik.api.utils;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
	private final DialogInterface.OnCancelListener wrappedListener;
	final LoadingDialogManager	dialogManager;
	
	
	
	CancelDismissListener(LoadingDialogManager dialogManager) {
		super();
		this.dialogManager=dialogManager;
		wrappedListener=null;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		if (wrappedListener != null)
			wrappedListener.onCancel(dialog);
	}
}
