package com.galdevik.api.pay.ui.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The busy indicator of the account screens: an indeterminate bar that keeps running while it is
 * shown, and that the screens show and hide with setVisibility.
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
