/*
 * Pay callback that drives the bank-card binding screen by writing straight into
 * BindBankCardActivity's fields. It starts the resend countdown when a request begins, keeps the
 * returned tokens on success and resets the countdown on failure. It closes the screen on end
 * states and clears the tokens when the flow ends.
 */
package com.galdevik.api.pay.ui.tv.activity;

import android.app.Activity;

import com.galdevik.api.entity.QMoneyVerifyCardNumResp;
import com.galdevik.api.pay.core.callback.PayCallback;

final class BindCardCallback extends PayCallback {

    final BindBankCardActivity activity;

    BindCardCallback(BindBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBegin() {
        activity.countDownTimer.start();
        activity.checkCodeButton.setEnabled(false);
        activity.checkCodeEditText.requestFocus();
        activity.checkCodeEditText.setFocusable(true);
    }

    @Override
    public void onPayFinished(int code, String bankShortName, String orderNo, String tokenNo) {
        activity.updateState();
        if (code == 0) {
            activity.verifyToken = orderNo;
            activity.captchaToken = tokenNo;
        } else {
            // cancel does not run onFinish, so onFinish is called directly to re-enable the button
            // and restore the focus links at once.
            activity.countDownTimer.cancel();
            activity.countDownTimer.onFinish();
        }
    }

    @Override
    public void onStateChanged(int state, boolean finish) {
        activity.updateState();
        // State 0 is success: the static ready flag is set and RESULT_OK is returned. State 2
        // keeps the screen open, and other states close it only when finish is true.
        if (state == 0) {
            BindBankCardActivity.ready = true;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        if (state == 2) {
            return;
        }
        if (finish) {
            activity.finish();
            return;
        }
    }

    @Override
    public void onCardVerified(int errorCode, String bankName, QMoneyVerifyCardNumResp data,
            boolean hasCaptchaError) {
    }

    @Override
    public void onEnd() {
        activity.verifyToken = null;
        activity.captchaToken = null;
        activity.handleCallbackEnd();
    }
}
