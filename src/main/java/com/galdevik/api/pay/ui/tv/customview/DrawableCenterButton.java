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

	public DrawableCenterButton(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	/**
	 * Only the left compound drawable triggers centring; without one the text draws at its normal
	 * place.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] arrayOfDrawable = this.getCompoundDrawables();
		if (arrayOfDrawable != null) {
			Drawable linkDrawable = arrayOfDrawable[0];
			if (linkDrawable != null) {
				float textWidth = this.getPaint().measureText(this.getText().toString());
				int drawablePadding = this.getCompoundDrawablePadding();
				int drawableWidth = 0;
				drawableWidth = linkDrawable.getIntrinsicWidth();
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// Shifts text plus left drawable to the middle; e.g. view 300, text 80, drawable
				// 16, padding 4 gives a shift of 100.
				canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
