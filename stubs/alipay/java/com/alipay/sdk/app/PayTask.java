// Stand-in for the Alipay client SDK (not served): answers every payment unpaid unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays one order through the (stand-in) Alipay client. The caller runs pay() off the main thread.
 * The answer is "resultStatus={code};memo={text};result={text}": 9000 paid, 6001 not paid
 * (the user left the payment), 4000 no order given.
 */
public class PayTask {

	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * Only a test's own call marks payments as paid; the default is unpaid.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * @param orderInfo   the order to pay
	 * @param showLoading whether the client shows its own loading view (the stand-in has none)
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return "resultStatus={4000};memo={订单信息为空};result={}";
		}
		if (!paid) {
			return "resultStatus={6001};memo={用户取消支付};result={}";
		}
		return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "}";
	}
}
