/*
 * Binder server side of the pay service. The constructor attaches this object under its
 * descriptor. onTransact decodes two calls, FIRST_CALL_TRANSACTION as startPay and the next code
 * as startLogin. Each reads a params string and a callback binder, calls the subclass, then writes
 * no-exception followed by the returned string, which may be null. Any other code falls through to
 * Binder.
 */
package com.galdevik.api.pay.ui.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PayServiceStub extends Binder implements IPayService {
	public PayServiceStub() {
		super();
		this.attachInterface(this, "com.galdevik.api.pay.ui.service.IAtetPayService");
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.galdevik.api.pay.ui.service.IAtetPayService");
			return true;
		}

		case FIRST_CALL_TRANSACTION: {
			data.enforceInterface("com.galdevik.api.pay.ui.service.IAtetPayService");

			String payParams = data.readString();
			// The binder goes through PayCallbackStub.asInterface, so a null binder becomes a null
			// callback, and PayServiceImpl answers that with null.
			IPayCallback results = PayCallbackStub.asInterface(data
					.readStrongBinder());

			String resultParams = this.startPay(payParams, results);

			reply.writeNoException();
			reply.writeString(resultParams);
			return true;
		}

		case FIRST_CALL_TRANSACTION + 1: {
			data.enforceInterface("com.galdevik.api.pay.ui.service.IAtetPayService");

			String loginParams = data.readString();
			IPayCallback callback = PayCallbackStub.asInterface(data
					.readStrongBinder());

			String resultParams = this.startLogin(loginParams, callback);

			reply.writeNoException();
			reply.writeString(resultParams);
			return true;
		}
		}

		return super.onTransact(code, data, reply, flags);
	}
}
