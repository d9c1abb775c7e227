package com.galdevik.api.pay.ui.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IPayCallback for a binder in another process. It writes the call in the form
 * PayCallbackStub.onTransact reads it.
 */
final class PayCallbackProxy implements IPayCallback {
	private final IBinder remote;

	PayCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * Throws a RuntimeException when the remote process is gone, which PayTransaction catches.
	 */
	@Override
	public void onPayResult(String packageName, String activityName,
			int resultCode, Bundle data) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInterfaceToken("com.galdevik.api.pay.ui.service.IRemoteServiceCallback");
			request.writeString(packageName);
			request.writeString(activityName);
			request.writeInt(resultCode);
			if (data != null) {
				request.writeInt(1);
				data.writeToParcel(request, 0);
			} else {
				request.writeInt(0);
			}
			remote.transact(IBinder.FIRST_CALL_TRANSACTION, request, reply, 0);
			reply.readException();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} finally {
			reply.recycle();
			request.recycle();
		}
	}
}
