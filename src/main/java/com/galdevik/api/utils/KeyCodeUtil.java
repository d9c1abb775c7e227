/*
 * Classifies Android key codes for remote and gamepad input: the letter keys A and B count the
 * same as the gamepad A and B buttons, while left and back each match one code.
 */
package com.galdevik.api.utils;

import android.view.KeyEvent;

public final class KeyCodeUtil {

	public static boolean isButtonA(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_A
				|| keyCode == KeyEvent.KEYCODE_BUTTON_A)
			return true;
		return false;
	}

	public static boolean isButtonB(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_B
				|| keyCode == KeyEvent.KEYCODE_BUTTON_B)
			return true;
		return false;
	}

	public static boolean isDpadLeft(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			return true;
		return false;
	}

	public static boolean isBackKey(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return false;
	}
}
