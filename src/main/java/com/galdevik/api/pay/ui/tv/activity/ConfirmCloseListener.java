/*
 * Confirm listener that closes BindBankCardActivity when the user accepts the dialog.
 */
package com.galdevik.api.pay.ui.tv.activity;

import com.galdevik.api.pay.ui.tv.customview.ConfirmListener;

final class ConfirmCloseListener implements ConfirmListener {

    final BindBankCardActivity activity;

    ConfirmCloseListener(BindBankCardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onConfirm() {
        activity.finish();
    }
}
