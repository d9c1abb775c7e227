/*
 * RadioButton that resizes its left drawable to a square scaled by screen height and shifts
 * drawing so drawable, padding and text sit centred as one group.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RadioButton;

/**
 * RadioButton of the drawable is centered
 */

public class DrawableCenterRadioButton extends RadioButton {
	private Context context;
	private float scaledSize;
	private int size = 0;

	public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = this.getCompoundDrawables();
		if (drawables != null) {
			Drawable leftDrawable = drawables[0];
			if (leftDrawable != null) {
				float textWidth = this.getPaint().measureText(this.getText().toString());
				int drawablePadding = this.getCompoundDrawablePadding();
				int drawableWidth = leftDrawable.getIntrinsicWidth();

				// The size is computed once and cached; a result that truncates to 0 is recomputed
				// on every draw.
				if (size == 0) {
					// Scale the drawable relative to a 1080 pixel high screen
					DisplayMetrics displayMetrics = this.context.getApplicationContext().getResources().getDisplayMetrics();
					// Integer division runs before the division by density: width 60, height 720
					// and density 1.5 give 60*720/1080 = 40, then 26.67, stored as 26.
					scaledSize = drawableWidth * displayMetrics.heightPixels / 1080 / displayMetrics.density;
					size = (int) scaledSize;
				}
				leftDrawable.setBounds(0, 0, size, size);

				drawableWidth = leftDrawable.getBounds().width();

				this.setCompoundDrawables(leftDrawable, null, null, null);
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// Math.abs keeps the shift non-negative, so a group wider than the button is also
				// shifted right, by half its overflow.
				canvas.translate((int) Math.abs((this.getWidth() - bodyWidth)) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
