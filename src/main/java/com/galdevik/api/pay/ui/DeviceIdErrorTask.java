/*
 * Runs on the UI thread when the device-id reply is not usable. It closes every loading dialog,
 * shows the fail text followed by the numeric reply code, and ends the pay flow with code 1002
 * without finishing the activity.
 */
package com.galdevik.api.pay.ui;

import com.galdevik.api.R;
import com.galdevik.api.entity.GetDeviceIdResp;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;

final class DeviceIdErrorTask implements Runnable {
    final DeviceIdCallback owner;
    private final GetDeviceIdResp resp;

    DeviceIdErrorTask(DeviceIdCallback callback, GetDeviceIdResp resp) {
        owner = callback;
        this.resp = resp;
    }

    @Override
    public final void run() {
        LoadingDialogManager.getInstance().dismissAll();
        // The code is appended to the string, so a reply code of 5 shows as the fail text ending
        // in 5.
        ToastUtils.showToast(owner.activity.context,
                owner.activity.context.getString(R.string.pay_request_init_fail_to_get_product_id_with_code)
                + resp.getCode());
        owner.activity.notifyPayEnd(1002);
    }
}
