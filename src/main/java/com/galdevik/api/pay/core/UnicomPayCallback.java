/*
 * Handles the payment reply for one order and decides whether the flow ends here or continues with
 * a confirmation request. onSuccess checks that the returned order number matches the one sent. It
 * then either finishes with code 0 for a QR code scan pay, or calls PayHelper.confirmPay with a
 * PaySuccessCallback and sets resultCode to 4. onFinish skips all feedback while resultCode is 4,
 * because PaySuccessCallback then shows the toast, closes the dialogs and notifies the result.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.UnicomPayResp;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;

final class UnicomPayCallback extends NetCallback {

	private final String orderNo;
	private final PayHolder holder;
	
	/**
	 * Values: 0 means finished, 4 means handed off to the confirm request, and 1 means any
	 * failure; a server code 4 still leaves 1 here.
	 */
	int resultCode = 1;
	String errorMessage;
	/**
	 * Forwarded as the boolean argument of notifyPayResult on failure. Set only for server code
	 * 3103 and unlisted codes, and true only for a QR code scan pay.
	 */
	boolean needsRetry = false;
	
	UnicomPayCallback(PayHolder holder, String orderNo) {
		this.holder = holder;
		this.orderNo = orderNo;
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
		errorMessage = PayHelper.getErrorMessage(holder.getContext(), error, R.string.pay_request_pay_fail);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (resultCode != 4) {
			ToastUtils.showToast(this.holder.getContext(), this.errorMessage);

			LoadingDialogManager.getInstance().dismissAll();

			UnicomPayHelper.notifyPayResult(holder, resultCode,
					(resultCode == 0) ? true : needsRetry);
		}
	}

	@Override
	public void onSuccess(Object object) {
		final UnicomPayResp unicomPayResp = (UnicomPayResp) object;
		TraceLogger.info("UnicomPayHelper", "[onSuccess]");

		switch (unicomPayResp.getCode()) {
		case 0: //回调成功
			// We check if the request-order number is equal to order number
			// received from server
			if (unicomPayResp.getOrderNo().equals(orderNo)) {
				TraceLogger.info("UnicomPayHelper", "[onSuccess] unicomPayRequest success");
				final boolean isQRCodeScanPay = PayHelper.isQRCodeScanPay(holder);
				if (isQRCodeScanPay) { // 如果是扫码支付，返回0
					resultCode = 0;
		            errorMessage = PayHelper.getString(holder, R.string.pay_request_pay_success);
				} else {
					resultCode = 4;
					PayHelper.confirmPay(holder, orderNo, new PaySuccessCallback(this, holder));
				}
			} else {
				// Leaves resultCode at 1, so onFinish reports a failure with this mismatch
				// message.
				TraceLogger.info("UnicomPayHelper", "[onSuccess] orderNo not equal");
				errorMessage = PayHelper.getString(holder, R.string.pay_request_pay_fail_orderno_not_equal);
			}
			break;
		case 4: //验签错误
			errorMessage = PayHelper.getString(holder, R.string.pay_request_verify_sign_fail);
			break;
		case 3103:  //余额不足
			errorMessage = PayHelper.getString(holder, R.string.pay_request_pay_fail_not_enough_money);
			needsRetry = PayHelper.isQRCodeScanPay(holder);
			break;
		default:
			errorMessage = PayHelper.getString(holder, R.string.pay_request_pay_fail_with_code) + unicomPayResp.getCode();
			needsRetry = PayHelper.isQRCodeScanPay(holder);
			break;
		}
	}

}
