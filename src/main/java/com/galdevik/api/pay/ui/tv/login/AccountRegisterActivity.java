/*
 * Runs the account sign-up screen for a TV layout. It collects user name, email, password and
 * password confirmation, and hands them with the device's stored id to an ATETUser. The ATETUser
 * reports the outcome through the RegisterCallback methods this class implements. regStart locks
 * the form and shows the progress bar before the request, and each outcome callback calls
 * regComplete to unlock it again. The ATETUser is created lazily in onResume and is cancelled and
 * released in onDestroy. The LoginInfo read from the launching intent sets the screen orientation
 * on each resume, and a successful registration finishes with result code 2001.
 */
package com.galdevik.api.pay.ui.tv.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdevik.api.R;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.ui.tv.widget.SmoothProgressBar;
import com.galdevik.lib_atet_account_system.ATETUser;
import com.galdevik.lib_atet_account_system.http.callbacks.RegisterCallback;
import com.galdevik.lib_atet_account_system.params.Constant.EMPTY_INPUT_TYPE;

public class AccountRegisterActivity extends Activity implements RegisterCallback{

	/**
	 * Created in onResume, not onCreate, and set back to null in onDestroy, so the register click
	 * handler depends on the activity having been resumed.
	 */
	ATETUser mUser;
	private Button mCancleBtn, mRegisterBtn;
	EditText mUserNameEt, mEmailEt, mPassWordEt, mRePassWordEt;
	private SmoothProgressBar mSmoothProgressBar;
	/**
	 * Read from the launching intent's extra and null when that extra is absent; it is only passed
	 * on to pick the orientation.
	 */
	private LoginInfo mLoginInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.pay_layout_user_register);
		initViews();
		getLoginInfo();
	}

	private void initViews(){
		mSmoothProgressBar = (SmoothProgressBar) findViewById(R.id.smoothProgressBar_register);
		mCancleBtn = (Button) findViewById(R.id.user_reg_btn_cancle);
		mCancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountRegisterActivity.this.finish();
			}
		});
		// Pointing a focus neighbour at the view itself stops D-pad navigation from leaving it in
		// that direction; every field below uses the same pattern for left and right.
		mCancleBtn.setNextFocusRightId(R.id.user_reg_btn_cancle);
		mUserNameEt = (EditText) findViewById(R.id.user_reg_et_username);
		mUserNameEt.setNextFocusLeftId(R.id.user_reg_et_username);
		mUserNameEt.setNextFocusRightId(R.id.user_reg_et_username);
		mUserNameEt.setNextFocusDownId(R.id.user_reg_et_email);
		
		// Up from the password field leads to email, and down from user name also leads to email,
		// which gives the remote a vertical path through the form.
		mPassWordEt = (EditText) findViewById(R.id.user_reg_et_pwd);
		mPassWordEt.setNextFocusLeftId(R.id.user_reg_et_pwd);
		mPassWordEt.setNextFocusRightId(R.id.user_reg_et_pwd);
		mPassWordEt.setNextFocusUpId(R.id.user_reg_et_email);
		
		mEmailEt = (EditText) findViewById(R.id.user_reg_et_email);
		mEmailEt.setNextFocusLeftId(R.id.user_reg_et_email);
		mEmailEt.setNextFocusRightId(R.id.user_reg_et_email);
		
		mRePassWordEt = (EditText) findViewById(R.id.user_reg_et_pwd_confirm);
		mRePassWordEt.setNextFocusLeftId(R.id.user_reg_et_pwd_confirm);
		mRePassWordEt.setNextFocusRightId(R.id.user_reg_et_pwd_confirm);
		mRePassWordEt.setNextFocusDownId(R.id.user_reg_btn_ok);
		
		mRegisterBtn = (Button) findViewById(R.id.user_reg_btn_ok);
		mRegisterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// registration needs the device's ATET id stored in the shared preferences
				String atetid = getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("DEVICE_ATET_ID", null);
				// When no device id is stored, regStart is never called, so the form stays enabled
				// and no callback follows.
				if(TextUtils.isEmpty(atetid)){
					Toast.makeText(AccountRegisterActivity.this, "注册失败，atetid为空", 2000).show();
					return;
				}
				// Locks the form before sending, so the disabled register button cannot start a
				// second request while this one is pending.
				regStart();
				// Both password entries and the email are passed exactly as typed. This class does
				// no checks of its own and only reacts to whichever callback comes back, such as
				// twoPwdIsNotSame or someInputIsEmpte.
				mUser.register(atetid, "ATET", mUserNameEt.getText().toString(), 
						mPassWordEt.getText().toString(),  mRePassWordEt.getText().toString(), mEmailEt.getText().toString(), null, AccountRegisterActivity.this);
			}
		});
		mRegisterBtn.setNextFocusLeftId(R.id.user_reg_btn_ok);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only builds an ATETUser when none exists, so returning to the screen keeps the same
		// instance until onDestroy releases it.
		if(mUser == null){
			mUser = new ATETUser(this.getApplicationContext());
		}
		// mLoginInfo is already set here because getLoginInfo runs in onCreate, before the first
		// resume.
		PayHelper.setOrientation(AccountRegisterActivity.this, mLoginInfo);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Disables both buttons and all four fields, Cancel included, so the form cannot be edited or
	 * resubmitted until regComplete runs.
	 */
	@Override
	public void regStart() {
		mSmoothProgressBar.setVisibility(View.VISIBLE);
		mCancleBtn.setEnabled(false);
		mRegisterBtn.setEnabled(false);
		mEmailEt.setEnabled(false);
		mPassWordEt.setEnabled(false);
		mUserNameEt.setEnabled(false);
		mRePassWordEt.setEnabled(false);
	}

	/**
	 * Undoes regStart; every outcome callback below calls it first, so the form is usable again
	 * whatever the result.
	 */
	@Override
	public void regComplete() {
		mSmoothProgressBar.setVisibility(View.INVISIBLE);
		mCancleBtn.setEnabled(true);
		mRegisterBtn.setEnabled(true);
		mEmailEt.setEnabled(true);
		mPassWordEt.setEnabled(true);
		mUserNameEt.setEnabled(true);
		mRePassWordEt.setEnabled(true);
	}

	@Override
	public void regSuccessed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_register_successed), Toast.LENGTH_LONG).show();
		// The code 2001 is set before finish so that the launching activity receives it; no other
		// path in this class sets a result.
		setResult(2001);
		AccountRegisterActivity.this.finish();
	}

	@Override
	public void regError() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_register_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void userIsExist() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_username_is_already_exist), Toast.LENGTH_LONG).show();
	}

	@Override
	public void regFailed(int errorCode) {
		regComplete();
		// The numeric code is appended directly to the message text; for example, code 3 shows the
		// failure text followed by 3.
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_register_failed)+errorCode, Toast.LENGTH_LONG).show();
	}

	@Override
	public void userInputInvailed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_username), Toast.LENGTH_LONG).show();
	}

	@Override
	public void pwdInputInvailed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_pwd), Toast.LENGTH_LONG).show();
	}

	@Override
	public void emailInputInvailed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_email), Toast.LENGTH_LONG).show();
	}

	@Override
	public void phoneInputInvailed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_phone), Toast.LENGTH_LONG).show();
	}

	@Override
	public void chineseInputInvailed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_chinesename), Toast.LENGTH_LONG).show();
	}

	@Override
	public void qqInputInvailed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_qq), Toast.LENGTH_LONG).show();
	}

	@Override
	public void nickNameInputInvailed() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_nickname), Toast.LENGTH_LONG).show();
	}

	@Override
	public void netIsNotAvailable() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_network_is_unavailable), Toast.LENGTH_LONG).show();
	}

	@Override
	public void twoPwdIsNotSame() {
		regComplete();
		Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_invailed_input_two_pwd_is_not_same), Toast.LENGTH_LONG).show();
	}
	/**
	 * The null check makes cleanup a no-op if onResume never ran. Otherwise any pending
	 * registration is cancelled before the ATETUser's resources are released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mUser != null){
			mSmoothProgressBar.setVisibility(View.INVISIBLE);
			mUser.cancleRegister();
			mUser.releaseResource();
			mUser = null;
		}
	}

	@Override
	public void someInputIsEmpte(EMPTY_INPUT_TYPE type) {
		// Only the four listed types show a message; any other empty-input type shows nothing but
		// still unlocks the form through regComplete after the switch.
		switch (type) {
		case EMPTY_USERNAME:
			Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_empty_input_username), Toast.LENGTH_LONG).show();
			break;
		case EMPTY_PWD:
			Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_empty_input_pwd), Toast.LENGTH_LONG).show();
			break;
		case EMPTY_REPWD:
			Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_empty_input_repwd), Toast.LENGTH_LONG).show();
			break;
		case EMPTY_EMAIL:
			Toast.makeText(AccountRegisterActivity.this, getString(R.string.user_tips_empty_input_email), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		regComplete();
	}
	/**
	 * If the intent or its LoginInfo extra is missing, mLoginInfo stays null and is passed on as
	 * null to setOrientation.
	 */
	private void getLoginInfo() {
		final Intent intent;
		if ((intent = getIntent()) == null) return;
		mLoginInfo = (LoginInfo) intent.getSerializableExtra("LoginInfo");

	}
	
}
