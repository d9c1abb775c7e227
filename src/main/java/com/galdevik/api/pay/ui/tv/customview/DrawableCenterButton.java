/*
 * Button that shifts its drawing right so its left drawable, padding and text sit centred as one
 * group.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the drawable is centered
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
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
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// The shift is half the spare width: a 300 px button with 100 px text, a 40 px
				// drawable and 10 px padding moves right by 75.
				canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
