/*
 * Cancel button of the unbind dialog built by UnicomPayFragment; it closes the dialog and leaves
 * the bound phone as it is.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.view.View;

import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;

final class UnbindCancelClickListener implements View.OnClickListener {
    final UnicomPayFragment fragment;

    UnbindCancelClickListener(UnicomPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
    	DialogUtils.dismissDialog();
    }
}
