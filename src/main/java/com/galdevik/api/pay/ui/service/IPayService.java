package com.galdevik.api.pay.ui.service;

import android.os.IInterface;

/**
 * Remote pay and login entry points; each returns a result string once its transaction completes.
 */
public interface IPayService extends IInterface {
	public String startPay(String paramString, IPayCallback callback);

	public String startLogin(String paramString, IPayCallback callback);
}
