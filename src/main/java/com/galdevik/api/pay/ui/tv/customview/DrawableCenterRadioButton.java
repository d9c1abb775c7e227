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

	public DrawableCenterRadioButton(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		context = paramContext;
	}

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

				// The scaled size is computed on the first draw only and cached for every later
				// draw.
				if (size == 0) {
					// Scale the drawable relative to a 1080 pixel high screen
					DisplayMetrics localDisplayMetrics = new DisplayMetrics();
					localDisplayMetrics = this.context.getApplicationContext().getResources().getDisplayMetrics();
					// Integer division happens before dividing by density: width 60, height 720,
					// density 2.0 gives 60*720/1080=40, then 20.
					scaledSize = drawableWidth * localDisplayMetrics.heightPixels / 1080 / localDisplayMetrics.density;
					size = (int) scaledSize;
				}
				linkDrawable.setBounds(0, 0, size, size);

				drawableWidth = linkDrawable.getBounds().width();

				this.setCompoundDrawables(linkDrawable, null, null, null);
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// Math.abs keeps the shift non-negative when the content is wider than the view.
				canvas.translate((int) Math.abs((this.getWidth() - bodyWidth)) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
