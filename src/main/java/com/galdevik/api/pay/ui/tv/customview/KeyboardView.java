/*
 * LinearLayout for an on-screen keypad that forwards A-button key events to its third child before
 * the input method sees them, and moves focus to the 01 key when touched.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galdevik.api.R;
import com.galdevik.api.utils.KeyCodeUtil;

/**
 * Custom Software Keyboard View
 *
 */
public class KeyboardView extends LinearLayout {

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		try {
			if (KeyCodeUtil.isButtonA(event.getKeyCode())) {
				View thirdChild = this.getChildAt(2);
				if (thirdChild != null)
					thirdChild.dispatchKeyEvent(event);
				// The A event is consumed even when there is no third child; any exception while
				// forwarding reports the event as unhandled.
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On touch down the 01 key takes focus in touch mode, so key navigation starts there.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View firstKey = this.findViewById(R.id.atet_keyboard_btn_key01);
			if (firstKey != null)
				firstKey.requestFocusFromTouch();
		}
		return super.onTouchEvent(event);
	}
}
