/*
 * Binder interface that receives a result code and bundle from the pay service.
 */
package com.galdevik.api.pay.ui.service;

import android.os.Bundle;
import android.os.IInterface;

public interface IPayCallback extends IInterface {
	public void onPayResult(String packageName, String activityName,
			int resultCode, Bundle data);
}
