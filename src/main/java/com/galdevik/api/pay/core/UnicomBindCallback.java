/*
 * Handles the reply to a captcha verification that binds a phone number to the current user.
 * onStart shows the binding dialog unless one is showing, and onSuccess or onError decide
 * resultCode and a message. onFinish always toasts that message, closes all loading dialogs and
 * passes resultCode to the ProgressCallback. On server code 0 the phone number and the PayInfo
 * user id are written to PaymentPrefs.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.R;
import com.galdevik.api.entity.BindUnicomInfo;
import com.galdevik.api.entity.CaptchaVerifyResp;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.PaymentPrefs;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;

final class UnicomBindCallback extends NetCallback {
	
	private final String phoneNo;
	private final PayHolder holder;
	private final ProgressCallback listener;
	
	int resultCode = 1;
	String errorMessage;
	
	UnicomBindCallback(PayHolder holder, String phoneNo, ProgressCallback listener) {
		this.holder = holder;
		this.phoneNo = phoneNo;
		this.listener = listener;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!LoadingDialogManager.getInstance()
				.isShowing()) {
		    LoadingDialogManager.getInstance().showDialog(holder.getContext(),
				PayHelper.getString(holder, R.string.pay_request_unicom_dialog_binding));
		}
	}
	
	@Override
	public void onError(NetError error) {
		super.onError(error);
		error.printStackTrace();
		// Uses the bind-failure text as the default, so only timeout, server, unknown-host and
		// signature errors get their own message.
		errorMessage = PayHelper.getErrorMessage(holder.getContext(), error, R.string.pay_request_unicom_bind_fail);
	}
	
	@Override
	public void onFinish() {
		// The toast below also runs on success, when errorMessage holds the bind-success text
		// rather than an error.
		super.onFinish();
		//return result
		ToastUtils.showToast(holder.getContext(), errorMessage);
		LoadingDialogManager.getInstance().dismissAll();
		if (listener != null) {
			listener.onProgress(resultCode);
		}
	}
	
	@Override
	public void onSuccess(Object object) {
		final CaptchaVerifyResp verifyCaptchaResp = (CaptchaVerifyResp) object;

		TraceLogger.info("UnicomPayHelper", "[onSuccess] verifyCaptchaRequest ");
		switch (verifyCaptchaResp.getCode()) {
        case 0:  //成功
    		TraceLogger.info("UnicomPayHelper", "[onSuccess] verifyCaptchaRequest success");
            resultCode = 0;
    		errorMessage = PayHelper.getString(holder, R.string.pay_request_unicom_bind_success);
    		//写入绑定信息，保存号码和用户id
    		BindUnicomInfo obj = new BindUnicomInfo();
    		// The info object only carries the two values; the preferences are written from its
    		// getters.
    		obj.setPhoneNo(phoneNo);
    		obj.setUserId(holder.getPayInfo().getUserId());
    		PaymentPrefs prefs = new PaymentPrefs(holder.getContext());
    		prefs.setUnicomPhone(obj.getPhoneNo());
    		prefs.setUnicomUser(obj.getUserId());
            break;
        case 10:  //验证码错误
        	errorMessage = PayHelper.getString(holder, R.string.pay_request_unicom_bind_captcha_error);
            break;
        case 602: //验证码过期
        	errorMessage = PayHelper.getString(holder, R.string.pay_request_unicom_bind_captcha_out_of_date);
            break;
        case 4:  //验签错误
        	errorMessage = PayHelper.getString(holder, R.string.pay_request_verify_sign_fail);
            break;
        default:
        	// For example, code 11 yields the bind-failure-with-code text followed by 11; codes 10
        	// and 602 get their own captcha messages.
        	errorMessage = PayHelper.getString(holder, R.string.pay_request_unicom_bind_fail_with_code) + verifyCaptchaResp.getCode();
    		break;
		}
	}

}
