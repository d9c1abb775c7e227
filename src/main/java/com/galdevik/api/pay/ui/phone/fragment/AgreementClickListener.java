/*
 * Click handler on the bank card fragment that opens a fixed web page through a view intent,
 * falling back to a short toast.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.galdevik.api.R;

final class AgreementClickListener implements View.OnClickListener {
	
	final BankCardPayFragment fragment;
	AgreementClickListener(BankCardPayFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public final void onClick(View v) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.paysdk.example/xieyi/"));
			// Throws ActivityNotFoundException when no installed app can view the address; the
			// catch below turns that into the hint toast.
			fragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.bind_bank_card_dialog_bt_not_bz_hint_string), Toast.LENGTH_SHORT).show();
		}
		}
}
