/*
 * Click handler for a dialog button opened from the bank card fragment; it only closes the current
 * dialog through DialogUtils.dismissDialog.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.view.View;

import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;

final class DialogDismissClickListener implements View.OnClickListener {
    final BankCardPayFragment fragment;

    DialogDismissClickListener(BankCardPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
    	DialogUtils.dismissDialog();
    }
}
