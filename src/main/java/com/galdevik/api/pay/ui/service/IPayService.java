/*
 * Binder interface that starts a pay or login request and returns a string.
 */
package com.galdevik.api.pay.ui.service;

import android.os.IInterface;

public interface IPayService extends IInterface {
	public String startPay(String payParams, IPayCallback callback);

	public String startLogin(String loginParams, IPayCallback callback);
}
