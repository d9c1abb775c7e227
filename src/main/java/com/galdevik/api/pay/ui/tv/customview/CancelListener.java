package com.galdevik.api.pay.ui.tv.customview;

/**
 * Monitor the cancel key
 *
 */
public abstract interface CancelListener {
	/**
	 * Cancel when clicked cancel button ~
	 */
	public abstract void onCancel();
}
