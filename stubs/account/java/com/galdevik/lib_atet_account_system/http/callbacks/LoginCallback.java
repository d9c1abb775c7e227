// Stand-in for the account-system library: answers to ATETUser.login(), on the main thread.
package com.galdevik.lib_atet_account_system.http.callbacks;

import com.galdevik.lib_atet_account_system.params.Constant.EMPTY_INPUT_TYPE;

public interface LoginCallback {

	void loginSuccessed();

	void loginError();

	void userIsNotExist();

	void InvailedUserPwd();

	void loginFailed(int code);

	void netIsNotAvailable();

	void invailedLoginNameParam();

	void invailedPwdParam();

	void someInputIsEmpte(EMPTY_INPUT_TYPE type);

	void onLoginResult(int retcode, String retmsg, boolean cache, String userName, int userId);
}
