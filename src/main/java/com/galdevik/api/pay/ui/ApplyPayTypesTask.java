/*
 * Runs on the UI thread once the supported-pay-type request succeeds with a non-empty list. It
 * raises the activity's payInfo flags for each known method code, then lets checkUnicom drop the
 * phone-bill option if the amount doesn't fit. If no flag is left, the init ends with code 1002
 * and the activity closes. Otherwise device type 2 hands payInfo to MainActivity, and every other
 * type requests an order number through InitPayCallback.
 */
package com.galdevik.api.pay.ui;

import android.content.Intent;

import com.galdevik.api.R;
import com.galdevik.api.app.Configuration;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.SupportedPayTypeResp;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.ToastUtils;

import java.util.Iterator;
import java.util.List;

final class ApplyPayTypesTask implements Runnable {
    final PayTypeCallback owner;
    private final List payTypes;

    ApplyPayTypesTask(PayTypeCallback callback, List list) {
        owner = callback;
        payTypes = list;
    }

    @Override
    public final void run() {
        // Each element is cast to PayTypeName, so any other element type throws
        // ClassCastException. The loop only sets flags to true, and a null or unknown method code
        // is skipped.
        Iterator iterator = payTypes.iterator();
        do {
            if (!iterator.hasNext())
                break;

            SupportedPayTypeResp.PayTypeName type = (SupportedPayTypeResp.PayTypeName)iterator.next();
            String payMethod = type.getPaymethodCode();
            if (payMethod != null) {
                if (payMethod.equals("1001"))
                    owner.activity.payInfo.setBankcard(true);
                else if (payMethod.equals("1002"))
                    owner.activity.payInfo.setUnicom(true);
                else if (payMethod.equals("1003"))
                    owner.activity.payInfo.setAlipay(true);
            }
        } while (true);

        // This must follow the loop, because it can only clear the unicom flag just set. For
        // example, a 300 total with only code 1002 ends with all three flags false.
        owner.activity.checkUnicom();

        // Nothing usable is left, so the same close-down steps as ShowMessageTask run: toast, end
        // code 1002, drop dialogs, finish.
        if (!owner.activity.payInfo.isBankcard() && !owner.activity.payInfo.isUnicom() && !owner.activity.payInfo.isAlipay()) {
            ToastUtils.showToast(owner.activity.context, R.string.pay_request_init_fail_pay_disabled);
            owner.activity.notifyPayEnd(1002);
            LoadingDialogManager.getInstance().dismissAll();
            owner.activity.finish();
            return;
        }

        // deviceType is 2 only when onCreate matched its package name. payInfo travels as the
        // PayInfo extra and this activity finishes right away.
        if (Configuration.deviceType == 2) {
            Intent intent = new Intent(owner.activity.context, MainActivity.class);
            intent.putExtra("PayInfo", owner.activity.payInfo);
            owner.activity.startActivity(intent);
            LoadingDialogManager.getInstance().dismissAll();
            owner.activity.finish();
            return;
        } else {
            // Here the activity stays open and the loading dialog is not dismissed. The PayHolder
            // gets null as its third argument.
            PayHelper.requestOrderNo(new PayHolder(owner.activity.context, owner.activity.payInfo, null),
                    new InitPayCallback(owner.activity));
            return;
        }
    }
}
