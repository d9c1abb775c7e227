/*
 * Shows a title-less account form with fields for old password, new password, repeated password
 * and email, plus a confirm button. The activity itself handles that button's clicks through its
 * onClick method, which dispatches on the clicked view's id.
 */
package com.galdevik.api.pay.ui.tv.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galdevik.api.R;

public class AccountInfoUpdateActivty extends Activity implements OnClickListener {

    private EditText mOldPassWordEt;
    private EditText mNewPassWordEt;
    private EditText mRePassWordEt;
    private EditText mEmailEt;
    private Button mUpdateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Window features must be requested before setContentView, otherwise Android throws an
	// AndroidRuntimeException.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.pay_activity_account_info_update);

	mEmailEt = (EditText) findViewById(R.id.account_info_update_et_email);
	mOldPassWordEt = (EditText) findViewById(R.id.account_info_update_et_old_password);
	mNewPassWordEt = (EditText) findViewById(R.id.account_info_update_et_new_passs_word);
	mRePassWordEt = (EditText) findViewById(R.id.account_info_update_et_repass_word);
	mUpdateBtn = (Button) findViewById(R.id.account_info_update_btn_confirm);
	// The activity is the click listener, so onClick must check view ids if more buttons are
	// added.
	mUpdateBtn.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

	switch (v.getId()) {
	case R.id.account_info_update_btn_confirm:
	    break;

	}

    }

}
