package com.galdevik.api.pay.ui.tv.customview;

/**
 * Interface monitoring confirm ~
 *
 */
public abstract interface ConfirmListener {
	/**
	 * When the confirm button is clicked, the method will be invoked ~
	 */
	public abstract void onConfirm();
}
