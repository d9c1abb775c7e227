/*
 * Receives the order-number result and either starts the UnicomPayHelper payment with that number
 * or reports failure. For code 0 the detail argument is the order number, as OrderNoCallback
 * passes it; any other code goes straight to notifyPayResult with false.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.MessageCallback;

/**
 * Order number result callback that starts the Unicom payment.
 */
final class PayResultCallback extends MessageCallback {

	private final PayHolder holder;

	PayResultCallback(PayHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onErrorDetail(int resultCode, String errorMessage, String detail) {
		super.onErrorDetail(resultCode, errorMessage, detail);
		if(resultCode == 0) {
		    UnicomPayHelper.requestUnicomPay(holder, detail);
		} else {
			UnicomPayHelper.notifyPayResult(holder, resultCode, false);
		} 
	}	
}
