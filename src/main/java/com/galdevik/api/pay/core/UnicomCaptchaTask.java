/*
 * Handles the response to the Unicom captcha request sent by UnicomPayHelper.startCaptchaRequest.
 * It shows a loading dialog at start and records a message in onSuccess or onError. In onFinish it
 * shows that message, closes dialogs and calls the listener's onFinish, which pairs with the
 * onStart the helper called before sending. The listener learns only that the request ended, not
 * whether it succeeded.
 */
package com.galdevik.api.pay.core;

import com.galdevik.api.R;
import com.galdevik.api.entity.CaptchaResp;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;

final class UnicomCaptchaTask extends NetCallback {

    private final PayHolder payHolder;
    private final ProgressCallback captchaListener;
    int state = 1;
    String message;

    UnicomCaptchaTask(PayHolder holder, ProgressCallback listener) {
        this.payHolder = holder;
        this.captchaListener = listener;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Checking first keeps a second dialog from opening over one already showing.
        if (!LoadingDialogManager.getInstance().isShowing()) {
            LoadingDialogManager.getInstance().showDialog(payHolder.getContext(),
                    PayHelper.getString(payHolder, R.string.pay_request_unicom_dialog_getting_captcha));
        }
    }

    @Override
    public final void onError(NetError error) {
        super.onError(error);

        error.printStackTrace();
        // The shown text comes from PayHelper.getErrorMessage, with the get-captcha-fail resource
        // as the fallback.
        message = PayHelper.getErrorMessage(payHolder.getContext(), error, R.string.pay_request_unicom_get_captcha_fail);
    }

    @Override
    public final void onFinish() {
        super.onFinish();

        // Runs after success, failure code or network error alike, so the dialog never stays open
        // once the request ends.
        ToastUtils.showToast(payHolder.getContext(), message);
        LoadingDialogManager.getInstance().dismissAll();

        if (captchaListener != null) {
            captchaListener.onFinish();
        }
    }

    @Override
    public final void onSuccess(Object data) {
        CaptchaResp response = (CaptchaResp) data;

        TraceLogger.info("UnicomPayHelper", "[onSuccess] getCaptchaRequest:");

        switch (response.getCode()) {
            case 0:
                TraceLogger.info("UnicomPayHelper", "[onSuccess] getCaptchaRequest");

                state = 0;
                message = PayHelper.getString(payHolder, R.string.pay_request_unicom_get_captcha_success);
                break;

            // Code 4 uses the shared signature-verification text.
            case 4:
                message = PayHelper.getString(payHolder, R.string.pay_request_verify_sign_fail);
                break;

            // Here the fail text is followed by the numeric response code, not a description: code
            // 7 shows the fail text plus "7".
            default:
                message = PayHelper.getString(payHolder, R.string.pay_request_unicom_get_captcha_fail_with_code)
                        + (response.getCode());
                break;
        }
    }

}
