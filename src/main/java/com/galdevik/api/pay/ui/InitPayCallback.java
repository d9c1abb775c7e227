/*
 * Handles the reply to a payment-initialisation request made for InitActivity. Code 0 stores the
 * server order number, opens the phone or TV payment screen with the PayInfo, and closes
 * InitActivity. Any other code ends the payment through notifyPayEnd with 1002. The loading
 * dialogs are dismissed on both paths.
 */
package com.galdevik.api.pay.ui;

import android.content.Intent;

import com.galdevik.api.app.Configuration;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.galdevik.api.utils.LoadingDialogManager;

final class InitPayCallback extends MessageCallback {
    InitPayCallback(InitActivity initActivity) {
        this.initActivity = initActivity;
    }
    @Override
    public final void onErrorDetail(int errorCode, String errorInfo, String serverOrderno) {
        super.onErrorDetail(errorCode, errorInfo, serverOrderno);
        if (errorCode == 0) {
            initActivity.payInfo.setServerOrderno(serverOrderno);
            Intent intent;
            // Platform 2 selects the MainActivity from the phone package, and every other value
            // selects the one from the tv package.
            if (Configuration.platform == 2) {
                intent = new Intent(this.initActivity.context, MainActivity.class);
            }
            else {
                intent = new Intent(this.initActivity.context, com.galdevik.api.pay.ui.tv.activity.MainActivity.class);
            }
            // The server order number is stored before the PayInfo goes into the extra, so the
            // payment screen receives it.
            intent.putExtra("PayInfo", initActivity.payInfo);
            initActivity.startActivity(intent);
            initActivity.finish();
        }
        else {
            initActivity.notifyPayEnd(1002);
        }
        LoadingDialogManager.getInstance().dismissAll();
    }
    final InitActivity initActivity;
}
