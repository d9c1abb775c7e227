/*
 * Handles the device-id request started by InitActivity.requestDeviceId. Each UI step goes through
 * runOnUiThread tasks, since these callbacks may arrive off the main thread. A code-0 reply is
 * stored in the deviceInfo preferences and copied into payInfo, then the flow goes on to login or
 * to the pay-type request. Any other code, or a missing cached id, ends in DeviceIdErrorTask.
 */
package com.galdevik.api.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdevik.api.entity.GetDeviceIdResp;
import com.galdevik.api.pay.ui.tv.login.AccountLoginActivity;
import com.galdevik.api.utils.DeviceInfoHelper;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;

final class DeviceIdCallback extends NetCallback {
    final InitActivity activity;

    DeviceIdCallback(InitActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The show task checks isShowing first, so an open dialog from another request is not
        // stacked.
        activity.runOnUiThread(new ShowDeviceLoadingTask(this));
    }

    @Override
    public final void onError(com.galdevik.api.utils.netroid.error.NetError error) {
        super.onError(error);
        TraceLogger.warn("InitActivity", "[getDeviceId] onError,msg:" + error.getMessage());
        activity.runOnUiThread(new DeviceIdNetErrorTask(this, error));
    }

    @Override
    public final void onSuccess(Object response) {
        GetDeviceIdResp resp = (GetDeviceIdResp)response;
        TraceLogger.info("InitActivity", "[getDeviceId] onSuccess,response:" + resp.toString());

        // Only code 0 can return early. Every other code, and each break inside case 0, reaches
        // DeviceIdErrorTask below.
        switch (resp.getCode()) {
            case 0:
                // Three separate edits and commits store the server device id, channel id and
                // type. fillUserDeviceInfo reads the first two back on later launches.
                activity.context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                        .putString("DEVICE_DEVICE_ID", resp.getDeviceId()).commit();
                activity.context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                        .putString("DEVICE_CHANNEL_ID", resp.getChannelId()).commit();
                activity.context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                        .putInt("DEVICE_TYPE", resp.getType()).commit();

                // The values are already saved, but without a fetched cached id the flow still
                // ends as an error.
                if (!DeviceInfoHelper.isAtetIdFetched(activity.context)) {
                    TraceLogger.info("InitActivity", "[onSuccess] failed to get atetId");
                    break;
                }
                String ateid = DeviceInfoHelper.getCachedAtetId(activity.context);
                // An empty cached id, or one equal to "1", is rejected the same way. onCreate also
                // refuses "1" before opening login.
                if (TextUtils.isEmpty(ateid) || ateid.equals("1")) {
                    break;
                }
                activity.payInfo.setChannelId(resp.getChannelId());
                activity.payInfo.setServerId(resp.getDeviceId());
                activity.payInfo.setAtetId(ateid);

                // A caller that needs login but has no user id opens AccountLoginActivity with
                // request code 1. InitActivity.onActivityResult resumes the flow, so the loading
                // dialog is dismissed here.
                if (activity.payInfo.getUserId() <= 0 && activity.payInfo.isLogin()) {
                    Intent intent = new Intent(activity, AccountLoginActivity.class);
                    activity.startActivityForResult(intent, 1);
                    activity.runOnUiThread(new DismissDeviceLoadingTask(this));
                } else {
                    // The user is known or login isn't required, so the loading dialog stays up
                    // into the pay-type request.
                    activity.requestSupportedPayType();
                }
                return;

            default:
            	break;
        }

        // The response object is passed along so the toast can show its code.
        activity.runOnUiThread(new DeviceIdErrorTask(this, resp));
    }
}
