// Stand-in for the account-system library: the signed-in user (userId 0 when none).
package com.galdevik.lib_atet_account_system.model;

public class UserInfo {

	private final int userId;
	private final String userName;
	private final String pwd;

	public UserInfo(int userId, String userName, String pwd) {
		this.userId = userId;
		this.userName = userName;
		this.pwd = pwd;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** The password, AES-encrypted (AESCryptoUtils) with the key the login screen decrypts it with. */
	public String getPwd() {
		return pwd;
	}
}
