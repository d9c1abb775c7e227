/*
 * Runs the password-recovery screen, which sends the entered user name and email to an ATETUser
 * and reacts to the FindPwdCallback outcomes this class implements. findStart locks the form and
 * shows the progress bar before the request. Each outcome callback calls findComplete to unlock
 * it, and findSuccessed also closes the screen. The ATETUser is created lazily in onResume and
 * cancelled and released in onDestroy, while LoginInfo from the launching intent sets the
 * orientation on each resume.
 */
package com.galdevik.api.pay.ui.tv.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdevik.api.R;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.ui.tv.widget.SmoothProgressBar;
import com.galdevik.lib_atet_account_system.ATETUser;
import com.galdevik.lib_atet_account_system.http.callbacks.FindPwdCallback;
import com.galdevik.lib_atet_account_system.params.Constant.EMPTY_INPUT_TYPE;

public class FindPassWordActivity extends Activity implements FindPwdCallback{

	/**
	 * Exists only between onResume and onDestroy, so the confirm handler relies on the activity
	 * having been resumed.
	 */
	ATETUser mUser;
	private Button mCancleBtn, mConfirmBtn;
	EditText mUserNameEt, mEmailEt;
	private SmoothProgressBar mSmoothProgressBar;
	private LoginInfo mLoginInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout_user_find_pwd);
		initViews();
		getLoginInfo();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(mUser == null){
			mUser = new ATETUser(this.getApplicationContext());
		}
		PayHelper.setOrientation(FindPassWordActivity.this, mLoginInfo);
	}
	private void initViews(){
		mSmoothProgressBar = (SmoothProgressBar) findViewById(R.id.smoothProgressBar_find_psd);
		mUserNameEt = (EditText) findViewById(R.id.user_findpwd_et_username);
		// Self-referencing focus neighbours keep D-pad left and right presses inside the field.
		mUserNameEt.setNextFocusLeftId(R.id.user_findpwd_et_username);
		mUserNameEt.setNextFocusRightId(R.id.user_findpwd_et_username);
		mUserNameEt.setNextFocusDownId(R.id.user_findpwd_et_email);
		
		mEmailEt = (EditText) findViewById(R.id.user_findpwd_et_email);
		mEmailEt.setNextFocusLeftId(R.id.user_findpwd_et_email);
		mEmailEt.setNextFocusRightId(R.id.user_findpwd_et_email);
		mEmailEt.setNextFocusDownId(R.id.user_find_pwd_btn_ok);
		
		mCancleBtn = (Button	) findViewById(R.id.user_find_pwd_btn_cancle);
		// Both buttons send Up back to the email field, so the remote can return from either
		// button to the form.
		mCancleBtn.setNextFocusUpId(R.id.user_findpwd_et_email);
		mCancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindPassWordActivity.this.finish();
			}
		});
		mCancleBtn.setNextFocusRightId(R.id.user_find_pwd_btn_cancle);
		mConfirmBtn = (Button) findViewById(R.id.user_find_pwd_btn_ok);
		mConfirmBtn.setNextFocusUpId(R.id.user_findpwd_et_email);
		mConfirmBtn.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The fields are sent unchecked. Empty or malformed input comes back through
				// someInputIsEmpte or the input callbacks below, and each of these unlocks the
				// form.
				findStart();
				mUser.findPassword(mUserNameEt.getText().toString(), mEmailEt.getText().toString(), FindPassWordActivity.this);
			}
		});
		mConfirmBtn.setNextFocusLeftId(R.id.user_find_pwd_btn_ok);
	}



	@Override
	public void findStart() {
		mSmoothProgressBar.setVisibility(View.VISIBLE);
		mConfirmBtn.setEnabled(false);
		mCancleBtn.setEnabled(false);
		mEmailEt.setEnabled(false);
		mUserNameEt.setEnabled(false);
	}

	@Override
	public void findComplete() {
		mSmoothProgressBar.setVisibility(View.INVISIBLE);
		mConfirmBtn.setEnabled(true);
		mCancleBtn.setEnabled(true);
		mEmailEt.setEnabled(true);
		mUserNameEt.setEnabled(true);
	}

	@Override
	public void findSuccessed() {
		findComplete();
		Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_findpwd_successed), Toast.LENGTH_LONG).show();
		// Finishes without setResult, so the caller receives the default RESULT_CANCELED, unlike
		// the 2001 sent by the register screen.
		FindPassWordActivity.this.finish();
	}

	@Override
	public void findError() {
		findComplete();
		Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_findpwd_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void userIsNotExist() {
		findComplete();
		Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_username_is_not_exist), Toast.LENGTH_LONG).show();
	}

	@Override
	public void emailIsNotMatch() {
		findComplete();
		Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_findpwd_email_is_wrong), Toast.LENGTH_LONG).show();
	}

	@Override
	public void findFailed(int errorCode) {
		findComplete();
		// The error code is appended to the message text; for example, code 5 shows the failure
		// text followed by 5.
		Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_findpwd_failed)+errorCode, Toast.LENGTH_LONG).show();
	}

	@Override
	public void userInputInvailed() {
		findComplete();
		Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_invailed_input_username), Toast.LENGTH_LONG).show();
	}

	@Override
	public void emailInputInvailed() {
		findComplete();
		Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_invailed_input_email), Toast.LENGTH_LONG).show();
	}

	@Override
	public void netIsNotAvailable() {
		findComplete();
		Toast.makeText(getApplicationContext(), getString(R.string.user_tips_network_is_unavailable), Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when onResume never created the ATETUser. Otherwise any pending lookup is
		// cancelled before resources are released and the reference is cleared.
		if(mUser != null){
			mSmoothProgressBar.setVisibility(View.INVISIBLE);
			mUser.cancleFindPwd();
			mUser.releaseResource();
			mUser = null;
		}
	}

	@Override
	public void someInputIsEmpte(EMPTY_INPUT_TYPE type) {
		// Only user name and email have messages; any other type shows nothing, but findComplete
		// after the switch still unlocks the form.
		switch (type) {
		case EMPTY_USERNAME:
			Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_empty_input_username), Toast.LENGTH_LONG).show();
			break;
		case EMPTY_EMAIL:
			Toast.makeText(FindPassWordActivity.this, getString(R.string.user_tips_empty_input_email), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		findComplete();
	}
	
	private void getLoginInfo() {
		final Intent intent;
		// If the intent or its LoginInfo extra is missing, mLoginInfo stays null when onResume
		// passes it to setOrientation.
		if ((intent = getIntent()) == null) return;
		mLoginInfo = (LoginInfo) intent.getSerializableExtra("LoginInfo");

	}
}
