/*
 * Receiving side of the pay callback over Binder. asInterface turns a binder into an IPayCallback:
 * it reuses a local object when queryLocalInterface finds one of the right type, and otherwise
 * wraps the binder in PayCallbackProxy. onTransact unpacks an incoming call and hands it to the
 * subclass's onPayResult.
 */
package com.galdevik.api.pay.ui.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PayCallbackStub extends Binder implements IPayCallback {
	public static IPayCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iin = obj.queryLocalInterface("com.galdevik.api.pay.ui.service.IRemoteServiceCallback");
		if (iin != null && iin instanceof IPayCallback) {
			return (IPayCallback) iin;
		}

		return new PayCallbackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.galdevik.api.pay.ui.service.IRemoteServiceCallback");
			return true;
		}

		case FIRST_CALL_TRANSACTION: {
			// Fields are read in a fixed order: package name, activity name, result code, then the
			// optional bundle.
			data.enforceInterface("com.galdevik.api.pay.ui.service.IRemoteServiceCallback");

			String packageName = data.readString();
			String activityName = data.readString();
			int resultCode = data.readInt();
			// A leading int of 0 means a null bundle; any other value means the bundle's parcel
			// follows.
			Bundle results = (data.readInt() != 0) ? Bundle.CREATOR
					.createFromParcel(data) : null;

			this.onPayResult(packageName, activityName, resultCode, results);

			reply.writeNoException();
			return true;
		}

		}

		return super.onTransact(code, data, reply, flags);
	}
}
