/*
 * Wraps two native string transforms from libraries loaded when the class initializes, plus
 * helpers that mask digit strings for display.
 */
package com.galdevik.api.utils;

import android.text.TextUtils;

public class EncryptUtils {
	static {
		// If either library fails to load, the class cannot initialize and none of its methods can
		// be called.
		System.loadLibrary("_All_ATET_Market_Cryptoex");
		System.loadLibrary("_All_ATET_Market_Crypto");
	}

	public native static String mencrypt(String encodeStr);

	public native static String encrypt(String instr, String key);

	public static String encryptWithKey(String tobeEncrypted, String key) {
		if (TextUtils.isEmpty(tobeEncrypted) || TextUtils.isEmpty(key)) {
			return null;
		}
		String meInput = mencrypt(tobeEncrypted);
		return encrypt(meInput, key);
	}

	public static String maskExceptLast4(String numStr) {
		if (TextUtils.isEmpty(numStr) || numStr.length() < 4) {
			return numStr;
		} else {
			int num = numStr.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < num; i++) {
				char c = numStr.charAt(i);
				// Spaces and the last four characters are kept: "1234 5678" becomes "**** 5678".
				if (c == ' ' || i >= num - 4) {
					sb.append(c);
				} else {
					sb.append('*');
				}
			}
			return sb.toString();
		}
	}

	public static String maskMiddle(String numStr) {
		if (TextUtils.isEmpty(numStr) || numStr.length() < 4) {
			return numStr;
		} else {
			int num = numStr.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < num; i++) {
				char c = numStr.charAt(i);
				// The first three characters, the last four and all spaces are kept, so
				// "12345678901" becomes "123****8901". Strings of four to seven characters come
				// back unmasked because the two kept ranges cover every index.
				if (i < 3) {
					sb.append(c);
				} else if (c == ' ' || i >= num - 4) {
					sb.append(c);
				} else {
					sb.append('*');
				}
			}
			return sb.toString();
		}
	}
}
