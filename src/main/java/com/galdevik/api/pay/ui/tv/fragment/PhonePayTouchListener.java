/*
 * Touch handler for the phone-pay fragment. On each finger-down it hides the help popup and resets
 * item styles and focus state. It returns false, so the touched view still gets its normal touch
 * handling.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class PhonePayTouchListener implements OnTouchListener {

	final PhonePayFragment fragment;
	
	PhonePayTouchListener(PhonePayFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	PhonePayFragment.hideHelpPopup(fragment);
        	PhonePayFragment.resetItemStyles(fragment);
            PhonePayFragment.clearFocusState(fragment);
        }
        return false;
    }

}
