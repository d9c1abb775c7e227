// Stand-in for the account-system library: answers to ATETUser.register(), on the main thread.
package com.galdevik.lib_atet_account_system.http.callbacks;

import com.galdevik.lib_atet_account_system.params.Constant.EMPTY_INPUT_TYPE;

public interface RegisterCallback {

	void regStart();

	void regComplete();

	void regSuccessed();

	void regError();

	void userIsExist();

	void regFailed(int errorCode);

	void userInputInvailed();

	void pwdInputInvailed();

	void emailInputInvailed();

	void phoneInputInvailed();

	void chineseInputInvailed();

	void qqInputInvailed();

	void nickNameInputInvailed();

	void netIsNotAvailable();

	void twoPwdIsNotSame();

	void someInputIsEmpte(EMPTY_INPUT_TYPE type);
}
