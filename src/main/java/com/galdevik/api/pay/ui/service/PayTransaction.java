/*
 * Holds one pending pay or login request. payAndWait and loginAndWait put the params, under
 * PayParams or LoginParams, and payId into a bundle. They send it to the client via onPayResult
 * with RESULT_OK and InitActivity's class name, then block on a ConditionVariable. Another thread
 * must call setResult and then unblock before the stored string is returned. If anything throws,
 * the trace is printed and the current result is returned, null if none was set.
 */
package com.galdevik.api.pay.ui.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.ConditionVariable;

import com.galdevik.api.pay.ui.InitActivity;

final class PayTransaction {
	final AtetPayService service;

	private ConditionVariable condition;

	private String result;

	private int payId;

	public PayTransaction(AtetPayService service, int payId) {
		this.service = service;
		this.condition = new ConditionVariable();
		this.result = null;
		this.payId = payId;
	}

	public final String payAndWait(String payParams, IPayCallback callback) {
		try {
			Bundle config = new Bundle();
			config.putString("PayParams", payParams);
			config.putInt("PayId", payId);
			callback.onPayResult(this.service.getPackageName(),
					InitActivity.class.getName(), Activity.RESULT_OK, config);
			// Blocks until unblock() is called once the result is available
			this.condition.block();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.condition.close();
			this.condition = null;
		}

		return this.result;
	}

	public final String loginAndWait(String loginParams, IPayCallback callback) {
		try {
			Bundle config = new Bundle();
			config.putString("LoginParams", loginParams);
			config.putInt("PayId", payId);
			callback.onPayResult(this.service.getPackageName(),
					InitActivity.class.getName(), Activity.RESULT_OK, config);
			// Blocks until unblock() is called once the result is available
			this.condition.block();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.condition.close();
			this.condition = null;
		}

		return this.result;
	}

	public final void unblock() {
		this.condition.open();
	}

	/**
	 * Call this before unblock, because the waiting thread returns result as soon as it wakes.
	 */
	public final void setResult(String result) {
		this.result = result;
	}
}
