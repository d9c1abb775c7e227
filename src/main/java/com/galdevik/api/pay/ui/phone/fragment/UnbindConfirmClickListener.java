/*
 * Confirm button of the unbind dialog: closes it, drops the saved binding and refreshes the
 * fragment's view.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.view.View;

import com.galdevik.api.pay.core.UnicomPayHelper;
import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;

final class UnbindConfirmClickListener implements View.OnClickListener {
    final UnicomPayFragment fragment;

    UnbindConfirmClickListener(UnicomPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
    	 DialogUtils.dismissDialog();
    	 // refreshBindState does not clear phoneNo, so it is cleared first.
    	 fragment.phoneNo =null;
    	 UnicomPayHelper.clearBindUnicomInfo(fragment.context);
    	 fragment.refreshBindState();
    }
}
