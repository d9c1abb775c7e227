/*
 * Click handler for BindBankCardActivity that opens the agreement web page with an ACTION_VIEW
 * intent, so whichever app handles web links shows it. If no app can handle the intent, the
 * ActivityNotFoundException is caught and a short toast with a hint string is shown instead of
 * crashing.
 */
package com.galdevik.api.pay.ui.tv.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.galdevik.api.R;

final class AgreementClickListener implements OnClickListener {

    final BindBankCardActivity activity;

    AgreementClickListener(BindBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example/xieyi/"));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity
                            .getString(R.string.bind_bank_card_dialog_bt_not_bz_hint_string),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
