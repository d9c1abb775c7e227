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

	public KeyboardView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent paramKeyEvent) {
		try {
			// Button A is consumed before the input method sees it and forwarded to the third
			// child; other keys pass on.
			if (KeyCodeUtil.isButtonA(paramKeyEvent.getKeyCode())) {
				View localView = this.getChildAt(2);
				if (localView != null)
					localView.dispatchKeyEvent(paramKeyEvent);
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		View localView;
		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch moves focus to the "1" key so the keyboard always has a focused key.
			localView = this.findViewById(R.id.atet_keyboard_btn_key01);
			if (localView != null)
				localView.requestFocusFromTouch();
		}
		return super.onTouchEvent(paramMotionEvent);
	}
}
