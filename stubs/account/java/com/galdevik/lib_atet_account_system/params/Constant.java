// Stand-in for the account-system library: the constants its callbacks use.
package com.galdevik.lib_atet_account_system.params;

public class Constant {

	/** Which input of a login / register / find-password form was left empty. */
	public enum EMPTY_INPUT_TYPE {
		EMPTY_USERNAME, EMPTY_PWD, EMPTY_REPWD, EMPTY_EMAIL
	}
}
