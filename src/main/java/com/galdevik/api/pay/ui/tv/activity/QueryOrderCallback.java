/*
 * Handles each order-status response of the polling loop started by MainActivity.startQueryOrder.
 * State 0 with the matching order number leads to a server confirmation and PaySuccessCallback,
 * and state 1 ends the pay as failed with code 1002. Any other result leaves paid false, so
 * onFinish posts the next query six seconds later.
 */
package com.galdevik.api.pay.ui.tv.activity;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.QueryOrderResp;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.netroid.NetCallback;

@SuppressWarnings("rawtypes")
final class QueryOrderCallback extends NetCallback {

    final MainActivity activity;
    /**
     * Set once this response resolves the order. Each QueryOrderTask run builds a fresh callback,
     * so the flag only stops the reschedule from this one request.
     */
    private boolean paid = false;

    QueryOrderCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(com.galdevik.api.utils.netroid.error.NetError error) {
        // Errors are only logged; polling goes on through onFinish.
        super.onError(error);
        error.printStackTrace();
        TraceLogger.warn("MainActivity", "[queryOrder] error occur:" + error.getMessage());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!paid) {
            activity.postQuery();
        }
    }

    @Override
    public void onSuccess(Object response) {
        QueryOrderResp resp = (QueryOrderResp) response;
        TraceLogger.info("MainActivity", "[onSuccess] queryOrder:");
        int code = resp.getCode();
        TraceLogger.info("MainActivity", "[onSuccess] code:" + code);
        switch (code) {
            case 0:
                int state = resp.getState();
                if (state == 0) {
                    String orderId = resp.getOrderNo();
                    // An answer for a different order is ignored and polling goes on.
                    if (orderId.equals(activity.payInfo.getServerOrderno())) {
                        TraceLogger.info("MainActivity", "[onSuccess] phone pay success");
                        paid = true;
                        PayHolder holder = new PayHolder(activity.context,
                                activity.payInfo, null);
                        PayHelper.confirmPay(holder, orderId, new PaySuccessCallback(this));
                    }
                } else if (state == 1) {
                    paid = true;
                    ToastUtils.showToast(activity.context, R.string.pay_request_pay_fail);
                    activity.notifyPayEnd(1002);
                }
                break;
            default:
                break;
        }
    }
}
