/*
 * Login screen for an account system. It reads an optional LoginInfo from the launch intent. On
 * resume it ensures an ATETUser exists and may prefill stored credentials. The login button
 * disables the inputs and starts ATETUser.login with this activity as the LoginCallback, and every
 * callback shown re-enables the inputs through loginComplete. Success, a registration result of
 * 2001 and the back key all go through handleLoginResult. With LoginInfo it reports a JSON
 * LoginResult to AtetPayService; without it, it sets the activity result. Either way it then
 * finishes.
 */
package com.galdevik.api.pay.ui.tv.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevik.api.R;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.entity.LoginResult;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.ui.service.AtetPayService;
import com.galdevik.api.pay.ui.tv.widget.SmoothProgressBar;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.lib_atet_account_system.ATETUser;
import com.galdevik.lib_atet_account_system.http.callbacks.LoginCallback;
import com.galdevik.lib_atet_account_system.model.UserInfo;
import com.galdevik.lib_atet_account_system.params.Constant.EMPTY_INPUT_TYPE;
import com.galdevik.lib_atet_account_system.utils.AESCryptoUtils;

public class AccountLoginActivity extends Activity implements LoginCallback {

	EditText mUserNameEt;
	EditText mPassWordEt;
	private TextView mTvFindPwd;
	private Button mLoginBtn;
	private Button mRegisterBtn;
	private SmoothProgressBar mSmoothProgressBar;
	/**
	 * Created in onResume when null and released and nulled in onDestroy, so it exists before any
	 * button click.
	 */
	ATETUser mUser;
	/**
	 * Stays null when the intent carries no "LoginInfo" extra. That choice decides whether results
	 * go to the service or to setResult.
	 */
	LoginInfo mLoginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout_user_login);
		initViews();
		getLoginInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUser == null) {
			mUser = new ATETUser(getApplicationContext());
		}

		Log.e("user login", "resume");
		setLoginUser();
		PayHelper.setOrientation(this, mLoginInfo);
	}

	private void initViews() {
		mUserNameEt = (EditText) findViewById(R.id.user_login_et_username);

		// Pointing left and right focus at the field itself keeps D-pad left and right from
		// leaving it.
		mUserNameEt.setNextFocusLeftId(R.id.user_login_et_username);
		mUserNameEt.setNextFocusRightId(R.id.user_login_et_username);

		mPassWordEt = (EditText) findViewById(R.id.user_login_et_pwd);
		mPassWordEt.setNextFocusLeftId(R.id.user_login_et_pwd);
		mPassWordEt.setNextFocusRightId(R.id.user_login_et_pwd);
		mPassWordEt.setNextFocusDownId(R.id.user_loging_btn_loging);
		mSmoothProgressBar = (SmoothProgressBar) findViewById(R.id.smoothProgressBar_login);
		mLoginBtn = (Button) findViewById(R.id.user_loging_btn_loging);
		mLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inputs are locked before the asynchronous login starts, and each LoginCallback
				// method unlocks them again.
				loginStart();
				mUser.login(mUserNameEt.getText().toString(),
						mPassWordEt.getText().toString(), AccountLoginActivity.this);
			}
		});
		mLoginBtn.setNextFocusRightId(R.id.user_loging_btn_loging);
		mRegisterBtn = (Button) findViewById(R.id.user_loging_btn_reg);
		mRegisterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountLoginActivity.this,
						AccountRegisterActivity.class);
				if (mLoginInfo != null) {
					intent.putExtra("LoginInfo", mLoginInfo);
				}
				// Request code 1 is the one onActivityResult matches when registration returns
				// 2001.
				startActivityForResult(intent, 1);
			}
		});
		mRegisterBtn.setNextFocusLeftId(R.id.user_loging_btn_reg);
		mTvFindPwd = (TextView) findViewById(R.id.user_login_find_pwd);
		mTvFindPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountLoginActivity.this,
						FindPassWordActivity.class);
				if (mLoginInfo != null) {
					intent.putExtra("LoginInfo", mLoginInfo);
				}
				startActivity(intent);
			}
		});

		mTvFindPwd.setNextFocusRightId(R.id.user_login_find_pwd);
		// setFlags replaces all paint flags, which drops anti-aliasing, so the next line turns it
		// back on.
		mTvFindPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvFindPwd.getPaint().setAntiAlias(true);
	}

	public void loginStart() {
		mSmoothProgressBar.setVisibility(View.VISIBLE);
		mLoginBtn.setEnabled(false);
		mRegisterBtn.setEnabled(false);
		mPassWordEt.setEnabled(false);
		mUserNameEt.setEnabled(false);
	}

	public void loginComplete() {
		mSmoothProgressBar.setVisibility(View.INVISIBLE);
		mLoginBtn.setEnabled(true);
		mRegisterBtn.setEnabled(true);
		mPassWordEt.setEnabled(true);
		mUserNameEt.setEnabled(true);
	}

	@Override
	public void loginSuccessed() {
		Toast.makeText(
				AccountLoginActivity.this,
				AccountLoginActivity.this
						.getString(R.string.user_tips_login_successed),
				Toast.LENGTH_LONG).show();
		loginComplete();
		// 2001 is the success code that handleLoginResult checks against the stored user.
		handleLoginResult(2001);
	}

	@Override
	public void loginError() {
		Toast.makeText(this,
				getString(R.string.user_tips_login_error),
				Toast.LENGTH_LONG).show();
		loginComplete();
	}

	@Override
	public void userIsNotExist() {
		Toast.makeText(
				AccountLoginActivity.this,
				AccountLoginActivity.this
						.getString(R.string.user_tips_username_is_not_exist),
				Toast.LENGTH_LONG).show();
		loginComplete();
	}

	@Override
	public void InvailedUserPwd() {
		Toast.makeText(
				AccountLoginActivity.this,
				AccountLoginActivity.this
						.getString(R.string.user_tips_login_pwd_is_wrong),
				Toast.LENGTH_LONG).show();
		loginComplete();
	}

	@Override
	public void loginFailed(int code) {
		Toast.makeText(AccountLoginActivity.this,
				AccountLoginActivity.this
						.getString(R.string.user_tips_login_failed) + code,
				Toast.LENGTH_LONG).show();
		loginComplete();
	}

	@Override
	public void netIsNotAvailable() {
		Toast.makeText(
				AccountLoginActivity.this,
				AccountLoginActivity.this
						.getString(R.string.user_tips_network_is_unavailable),
				Toast.LENGTH_LONG).show();
		loginComplete();

	}

	@Override
	public void invailedLoginNameParam() {
		Toast.makeText(
				AccountLoginActivity.this,
				AccountLoginActivity.this
						.getString(R.string.user_tips_invailed_input_username),
				Toast.LENGTH_LONG).show();
		loginComplete();
	}

	@Override
	public void invailedPwdParam() {
		Toast.makeText(
				AccountLoginActivity.this,
				AccountLoginActivity.this
						.getString(R.string.user_tips_invailed_input_pwd),
				Toast.LENGTH_LONG).show();
		loginComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUser != null) {
			// Any login still in flight is cancelled before the user object is released.
			mSmoothProgressBar.setVisibility(View.INVISIBLE);
			mUser.cancleLogin();
			mUser.releaseResource();
			mUser = null;
		}
	}

	@Override
	public void someInputIsEmpte(EMPTY_INPUT_TYPE type) {
		// Types other than empty username or password show no toast but still unlock the inputs.
		String tips = null;
		switch (type) {
		case EMPTY_USERNAME:
			tips = getString(R.string.user_tips_empty_input_username);
			Toast.makeText(AccountLoginActivity.this, tips, Toast.LENGTH_LONG)
					.show();
			break;
		case EMPTY_PWD:
			tips = getString(R.string.user_tips_empty_input_pwd);
			Toast.makeText(AccountLoginActivity.this, tips, Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
		loginComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 2001 from request 1 triggers handling; any other result leaves the
		// screen open.
		switch (resultCode) {
		case 2001:
			if (requestCode == 1)
				handleLoginResult(2001);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Back reports a cancellation with 2003 and consumes the key; onKeyUp also swallows
			// the matching back release.
			handleLoginResult(2003);
			finish();
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyUp(keycode, event);
	}

	/**
	 * Prefills only when launched with LoginInfo and a stored user with a positive id exists. The
	 * stored password is decrypted first, and a decryption exception abandons the prefill.
	 */
	private void setLoginUser() {
		if (mLoginInfo == null) {
			return;
		}
		if (mUser == null) {
			return;
		}
		if (mUser.getUserInfo() == null) {
			return;
		}
		if (mUser.getUserInfo().getUserId() <= 0) {
			return;
		}
		String userName = mUser.getUserInfo().getUserName();
		String encryptPWD = mUser.getUserInfo().getPwd();
		String psw = null;
		try {
			psw = AESCryptoUtils.decrypt("AES_KEY_PLACEHOLDER", encryptPWD);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Both fields are filled only when the username and decrypted password are both non-empty.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(psw)) {
			mUserNameEt.setText(userName);
			mPassWordEt.setText(psw);
		}
	}

	@Override
	public void onLoginResult(int retcode, String retmsg, boolean cache,
			String userName, int userId) {
		// A toast appears only for cached results with a message that are not cancellations;
		// handleLoginResult passes cache false, so its calls never toast.
		if (cache) {
			if (retmsg != null) {
				if (retcode != 2003) {
					ToastUtils.showToast(this, retmsg);
				}
			}
		}
		notifyLoginEnd(retcode, userName, userId);
	}

	/**
	 * Serialises the code, name and id into a LoginResult JSON string and starts AtetPayService
	 * with it as "LoginResult", adding "PayId" when LoginInfo exists.
	 */
	protected void notifyLoginEnd(int resultCode, String username, int uid) {
		TraceLogger.warn("notifyLoginEnd", "[notifyPayEnd] ");

		LoginResult loginResult = new LoginResult();
		loginResult.setRetcode(resultCode);
		loginResult.setUsername(username);
		loginResult.setUid(uid);
		String resultInfo = JsonUtils.toJson(loginResult);
		TraceLogger.info("notifyPayEnd", "[notifyLoginEnd] resultInfo:"
				+ resultInfo);

		Intent intent = new Intent(this, AtetPayService.class);
		if (mLoginInfo != null) {
			intent.putExtra("PayId", mLoginInfo.getPayId());
		}
		intent.putExtra("LoginResult", resultInfo);
		this.startService(intent);
	}

	private void getLoginInfo() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		mLoginInfo = (LoginInfo) bundle.getSerializable("LoginInfo");
	}

	/**
	 * With LoginInfo, 2001 is trusted only if a fresh ATETUser has a non-empty stored name and a
	 * positive id. For example, success with stored id 0 leaves toFail true and reports 2002. A
	 * code of 2003 reports a cancel, and any other code reports 2002. Without LoginInfo the raw
	 * code becomes the activity result.
	 */
	private void handleLoginResult(int resultCode) {
		if (mLoginInfo != null) {
			TraceLogger.info("MyTest", "[onDestroy] mLoginResultCode:"
					+ resultCode);
			boolean toFail = true;
			if (resultCode == 2001) {
				ATETUser user = new ATETUser(this);
				UserInfo info = user.getUserInfo();
				String loginKey = null;
				int userId = 0;
				if (info != null) {
					loginKey = info.getUserName();
					userId = info.getUserId();
				}
				// The temporary user is released before the check, since only the copied name and
				// id are needed afterwards.
				user.releaseResource();
				if (!TextUtils.isEmpty(loginKey) && userId > 0) {
					toFail = false;
					onLoginResult(2001, "登录成功", false, loginKey, userId);
				}
			} else if (resultCode == 2003) {
				toFail = false;
				onLoginResult(2003, "登录取消", false, null, 0);
			}
			if (toFail) {
				onLoginResult(2002, "登录失败", false, null, 0);
			}
		} else {
			setResult(resultCode);
		}
		finish();
	}
}
