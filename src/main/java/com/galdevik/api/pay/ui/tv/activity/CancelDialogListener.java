/*
 * Cancel listener for BindBankCardActivity's dialogs whose onCancel does nothing, so cancelling
 * leaves the screen unchanged.
 */
package com.galdevik.api.pay.ui.tv.activity;

import com.galdevik.api.pay.ui.tv.customview.CancelListener;

final class CancelDialogListener implements CancelListener {

    final BindBankCardActivity activity;

    CancelDialogListener(BindBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        
    }
}
