// Stand-in for the account-system library: answers to ATETUser.findPassword(), on the main thread.
package com.galdevik.lib_atet_account_system.http.callbacks;

import com.galdevik.lib_atet_account_system.params.Constant.EMPTY_INPUT_TYPE;

public interface FindPwdCallback {

	void findStart();

	void findComplete();

	void findSuccessed();

	void findError();

	void userIsNotExist();

	void emailIsNotMatch();

	void findFailed(int errorCode);

	void userInputInvailed();

	void emailInputInvailed();

	void netIsNotAvailable();

	void someInputIsEmpte(EMPTY_INPUT_TYPE type);
}
