/*
 * Displays the string from the "result" extra in a plain TextView built in code, which serves as
 * the whole content view.
 */
package com.galdevik.api.pay.ui.phone.QRtools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ResActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String res = intent.getStringExtra("result");
		TextView resText = new TextView(this);
		resText.setText(res);
		setContentView(resText);
	}
}
