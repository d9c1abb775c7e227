// Stand-in for the account-system library (a sign-in service that can't be had): the accounts are
// kept on the device, in SharedPreferences, with the passwords AES-encrypted.
package com.galdevik.lib_atet_account_system;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.galdevik.lib_atet_account_system.http.callbacks.FindPwdCallback;
import com.galdevik.lib_atet_account_system.http.callbacks.LoginCallback;
import com.galdevik.lib_atet_account_system.http.callbacks.RegisterCallback;
import com.galdevik.lib_atet_account_system.model.UserInfo;
import com.galdevik.lib_atet_account_system.params.Constant.EMPTY_INPUT_TYPE;
import com.galdevik.lib_atet_account_system.utils.AESCryptoUtils;

/**
 * Login, register and find-password check their inputs and answer through the caller's callback,
 * later on the main thread, as a network library would. The user of a successful login or register
 * is the current one for getUserInfo(), for every ATETUser of the app.
 */
public class ATETUser {

	private static final String TAG = "ATETUser";
	/** UserInfo.getPwd() is encrypted with this key; the login screen decrypts it with the same. */
	private static final String PWD_KEY = "AES_KEY_PLACEHOLDER";
	private static final String PREFS = "atet_account_system";
	private static final String KEY_CURRENT = "current_user";
	private static final String KEY_NEXT_ID = "next_user_id";
	/** Codes of loginFailed / regFailed / findFailed. */
	public static final int FAIL_NO_ATET_ID = 1;
	public static final int FAIL_STORE = 2;

	private static final Pattern USER_NAME = Pattern.compile("[A-Za-z0-9_]{4,20}");
	private static final Pattern PWD = Pattern.compile("[\\x21-\\x7e]{6,16}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	private final Object loginToken = new Object();
	private final Object registerToken = new Object();
	private final Object findToken = new Object();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final SharedPreferences prefs;

	public ATETUser(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The current user; userId 0 when nobody has logged in. */
	public UserInfo getUserInfo() {
		String name = prefs.getString(KEY_CURRENT, null);
		int id = name == null ? 0 : prefs.getInt("id_" + name, 0);
		if (id <= 0) {
			return new UserInfo(0, null, null);
		}
		return new UserInfo(id, name, prefs.getString("pwd_" + name, null));
	}

	public void login(final String userName, final String pwd, final LoginCallback callback) {
		post(loginToken, new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(userName)) {
					callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_USERNAME);
				} else if (TextUtils.isEmpty(pwd)) {
					callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_PWD);
				} else if (!USER_NAME.matcher(userName).matches()) {
					callback.invailedLoginNameParam();
				} else if (!PWD.matcher(pwd).matches()) {
					callback.invailedPwdParam();
				} else if (!isNetworkAvailable()) {
					callback.netIsNotAvailable();
				} else if (!prefs.contains("id_" + userName)) {
					callback.userIsNotExist();
				} else {
					String stored;
					try {
						stored = AESCryptoUtils.decrypt(PWD_KEY, prefs.getString("pwd_" + userName, null));
					} catch (Exception e) {
						Log.e(TAG, "login", e);
						callback.loginError();
						return;
					}
					if (!pwd.equals(stored)) {
						callback.InvailedUserPwd();
					} else if (!prefs.edit().putString(KEY_CURRENT, userName).commit()) {
						callback.loginFailed(FAIL_STORE);
					} else {
						callback.loginSuccessed();
					}
				}
			}
		});
	}

	/**
	 * Creates an account on this device and makes it current. source names the caller's platform;
	 * phone may be null (it is checked only when given).
	 */
	public void register(final String atetId, String source, final String userName, final String pwd,
			final String rePwd, final String email, final String phone, final RegisterCallback callback) {
		callback.regStart();
		post(registerToken, new Runnable() {
			@Override
			public void run() {
				doRegister(atetId, userName, pwd, rePwd, email, phone, callback);
				callback.regComplete();
			}
		});
	}

	private void doRegister(String atetId, String userName, String pwd, String rePwd, String email,
			String phone, RegisterCallback callback) {
		if (TextUtils.isEmpty(userName)) {
			callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_USERNAME);
		} else if (TextUtils.isEmpty(email)) {
			callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_EMAIL);
		} else if (TextUtils.isEmpty(pwd)) {
			callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_PWD);
		} else if (TextUtils.isEmpty(rePwd)) {
			callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_REPWD);
		} else if (!USER_NAME.matcher(userName).matches()) {
			callback.userInputInvailed();
		} else if (!EMAIL.matcher(email).matches()) {
			callback.emailInputInvailed();
		} else if (!PWD.matcher(pwd).matches()) {
			callback.pwdInputInvailed();
		} else if (!TextUtils.isEmpty(phone) && !PHONE.matcher(phone).matches()) {
			callback.phoneInputInvailed();
		} else if (!pwd.equals(rePwd)) {
			callback.twoPwdIsNotSame();
		} else if (TextUtils.isEmpty(atetId)) {
			callback.regFailed(FAIL_NO_ATET_ID);
		} else if (!isNetworkAvailable()) {
			callback.netIsNotAvailable();
		} else if (prefs.contains("id_" + userName)) {
			callback.userIsExist();
		} else {
			String encrypted;
			try {
				encrypted = AESCryptoUtils.encrypt(PWD_KEY, pwd);
			} catch (Exception e) {
				Log.e(TAG, "register", e);
				callback.regError();
				return;
			}
			int id = prefs.getInt(KEY_NEXT_ID, 1);
			boolean stored = prefs.edit().putInt(KEY_NEXT_ID, id + 1).putInt("id_" + userName, id)
					.putString("pwd_" + userName, encrypted).putString("email_" + userName, email)
					.putString("atetid_" + userName, atetId).putString(KEY_CURRENT, userName).commit();
			if (stored) {
				callback.regSuccessed();
			} else {
				callback.regFailed(FAIL_STORE);
			}
		}
	}

	/**
	 * When the email is the account's, sets a new password and "mails" it: with no mail server
	 * here, the mail is written to the log.
	 */
	public void findPassword(final String userName, final String email, final FindPwdCallback callback) {
		callback.findStart();
		post(findToken, new Runnable() {
			@Override
			public void run() {
				doFindPassword(userName, email, callback);
				callback.findComplete();
			}
		});
	}

	private void doFindPassword(String userName, String email, FindPwdCallback callback) {
		if (TextUtils.isEmpty(userName)) {
			callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_USERNAME);
		} else if (TextUtils.isEmpty(email)) {
			callback.someInputIsEmpte(EMPTY_INPUT_TYPE.EMPTY_EMAIL);
		} else if (!USER_NAME.matcher(userName).matches()) {
			callback.userInputInvailed();
		} else if (!EMAIL.matcher(email).matches()) {
			callback.emailInputInvailed();
		} else if (!isNetworkAvailable()) {
			callback.netIsNotAvailable();
		} else if (!prefs.contains("id_" + userName)) {
			callback.userIsNotExist();
		} else if (!email.equalsIgnoreCase(prefs.getString("email_" + userName, null))) {
			callback.emailIsNotMatch();
		} else {
			String newPwd = Integer.toString(100000 + new SecureRandom().nextInt(900000));
			String encrypted;
			try {
				encrypted = AESCryptoUtils.encrypt(PWD_KEY, newPwd);
			} catch (Exception e) {
				Log.e(TAG, "findPassword", e);
				callback.findError();
				return;
			}
			if (!prefs.edit().putString("pwd_" + userName, encrypted).commit()) {
				callback.findFailed(FAIL_STORE);
				return;
			}
			Log.i(TAG, "mail to " + email + ": the new password of " + userName + " is " + newPwd);
			callback.findSuccessed();
		}
	}

	public void cancleLogin() {
		handler.removeCallbacksAndMessages(loginToken);
	}

	public void cancleRegister() {
		handler.removeCallbacksAndMessages(registerToken);
	}

	public void cancleFindPwd() {
		handler.removeCallbacksAndMessages(findToken);
	}

	/** Drops every answer not yet given. */
	public void releaseResource() {
		handler.removeCallbacksAndMessages(null);
	}

	private void post(Object token, Runnable r) {
		handler.postAtTime(r, token, SystemClock.uptimeMillis());
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
