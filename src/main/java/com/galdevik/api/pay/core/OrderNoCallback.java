/*
 * Handles the reply to PayHelper.requestOrderNo and passes the new order number on. onStart shows
 * the paying dialog unless one is already up, and onSuccess or onError fill resultCode,
 * errorMessage and orderNo. onFinish reports them through listener.onErrorDetail, with the order
 * number as the third argument. On failure it also shows the message as a toast and closes every
 * loading dialog; on success the dialog stays open for the next step.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.R;
import com.galdevik.api.entity.OrderNoResp;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;

final class OrderNoCallback extends NetCallback {

	private final PayHolder holder;
	private final MessageCallback listener;
	
	int resultCode = 1;
	String errorMessage;
	/**
	 * Set only for server code 0, so the listener receives null here on any failure.
	 */
	String orderNo;
	
	OrderNoCallback(PayHolder holder, MessageCallback listener) {
		this.holder = holder;
		this.listener = listener;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!LoadingDialogManager.getInstance()
				.isShowing()) {
			LoadingDialogManager.getInstance().showDialog(holder.getContext(),
					PayHelper.getString(holder, R.string.pay_dialog_paying));
		}
	}
	
	@Override
	public void onError(NetError error) {
		super.onError(error);
		error.printStackTrace();
		errorMessage = PayHelper.getErrorMessage(holder.getContext(), error);
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		if (resultCode != 0) {
			ToastUtils.showToast(holder.getContext(), errorMessage);
			LoadingDialogManager.getInstance().dismissAll();
		}

		if (listener != null) {
			listener.onErrorDetail(resultCode, errorMessage, orderNo);
		}
	}
	
	@Override
	public void onSuccess(Object object) {
		
		final OrderNoResp orderNoResp = (OrderNoResp) object;
		TraceLogger.info("ATETPayHelper", "[onSuccess]");

		switch (orderNoResp.getCode()) {
		case 0: //回调成功
			resultCode = 0;
			orderNo = orderNoResp.getOrderNo();
			TraceLogger.info("ATETPayHelper", "[onSuccess] getOrderNo success,orderNo:" + orderNoResp.getOrderNo());
			break;
		case 4: //验签错误
			errorMessage = PayHelper.getString(holder, R.string.pay_request_verify_sign_fail);
			break;
		default:
			// A code such as 9 gives the order-number failure text followed by 9.
			errorMessage = PayHelper.getString(holder, R.string.pay_request_get_order_no_fail) + orderNoResp.getCode();
			break;
		}
	}

}
