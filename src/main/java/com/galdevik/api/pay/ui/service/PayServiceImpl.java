/*
 * Starts pay and login requests for AtetPayService. Empty params or a null callback return null at
 * once. Otherwise a new PayTransaction is registered in the service's map, under an id taken while
 * holding the service lock. The calling binder thread then blocks inside that transaction until
 * its result is returned.
 */
package com.galdevik.api.pay.ui.service;

import android.text.TextUtils;

final class PayServiceImpl extends PayServiceStub {
	final AtetPayService service;

	PayServiceImpl(AtetPayService service) {
		this.service = service;
	}

	@Override
	public final String startPay(String payParams, IPayCallback callback) {
		if (TextUtils.isEmpty(payParams) || callback == null) {
			return null;
		}

		PayTransaction trans = null;
		// The id is taken and the transaction stored under one lock, and this finishes before the
		// wait begins.
		synchronized (this.service.lock) {
			int id = this.service.nextId();
			trans = new PayTransaction(this.service, id);
			this.service.transactions.put(id, trans);
		}

		return trans.payAndWait(payParams, callback);
	}

	@Override
	public final String startLogin(String loginParams, IPayCallback callback) {
		if (TextUtils.isEmpty(loginParams) || callback == null) {
			return null;
		}

		PayTransaction trans = null;
		synchronized (this.service.lock) {
			int id = this.service.nextId();
			trans = new PayTransaction(this.service, id);
			this.service.transactions.put(id, trans);
		}

		return trans.loginAndWait(loginParams, callback);
	}
}
