/*
 * Handles the supported-pay-type request from InitActivity.requestSupportedPayType. UI work runs
 * through runOnUiThread tasks. A code-0 reply with a non-empty list goes to ApplyPayTypesTask. Any
 * other reply closes the activity through ShowMessageTask, and a network failure goes to
 * PayTypeNetErrorTask.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.R;
import com.galdevik.api.entity.SupportedPayTypeResp;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;

import java.util.List;

final class PayTypeCallback extends NetCallback {
    final InitActivity activity;

    PayTypeCallback(InitActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        super.onStart();
        activity.runOnUiThread(new ShowPayTypeLoadingTask(this));
    }

    /**
     * Adds nothing beyond the parent's onFinish; the loading dialog is dismissed by the result
     * tasks.
     */
    @Override
    public final void onFinish() {
        super.onFinish();
    }

    @Override
    public final void onError(com.galdevik.api.utils.netroid.error.NetError error) {
        super.onError(error);
        TraceLogger.warn("InitActivity", "[getSupportedPayType] onError,msg:" + error.getMessage());
        activity.runOnUiThread(new PayTypeNetErrorTask(this, error));
    }

    @Override
    public final void onSuccess(Object response) {
        SupportedPayTypeResp resp = (SupportedPayTypeResp)response;
        TraceLogger.info("InitActivity", "[getSupportedPayType] onSuccess,response:" + resp.toString());

        List payType = resp.getData();
        // Code 0 with a null or empty list is treated like a failure.
        if (resp.getCode() == 0 && payType != null && payType.size() > 0) {
            activity.runOnUiThread(new ApplyPayTypesTask(this, payType));
            return;
        }

        String message;
        // Code 2201 gets the pay-disabled text; every other failure asks the user to retry.
        if (resp.getCode() == 2201)
            message = activity.context.getString(R.string.pay_request_init_fail_pay_disabled);
        else
            message = activity.context.getString(R.string.pay_request_init_fail_to_get_pay_type_and_retry);
        activity.runOnUiThread(new ShowMessageTask(this, message));
    }
}
