/*
 * Paints the scanning overlay on each draw. A centred square is sized from the view's current
 * width and height. The four bands around it are filled in translucent black, and a green outline
 * is drawn just inside its edge. drawViewfinder only requests a redraw.
 */
package com.galdevik.api.pay.ui.phone.QRtools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: darkens everything outside a centred square and outlines the
 * square the code should be held in.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x99000000;
	private static final int FRAME_COLOR = 0xff33cc33;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The square takes five eighths of the shorter side.
		int side = Math.min(width, height) * 5 / 8;
		// Example: for 1080 by 1920, side = 1080 * 5 / 8 = 675, left = (1080 - 675) / 2 = 202, and
		// top = (1920 - 675) / 2 = 622.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The four rectangles cover the top band across the full width, the left and right strips
		// between the square's top and bottom, and the bottom band. None overlap, so the mask is
		// equally dark everywhere and the square stays clear.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		float stroke = 2 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(FRAME_COLOR);
		// The stroke is centred on the path, so the rectangle is inset by half the stroke width,
		// which is 2dp in pixels. This keeps the whole line inside the square.
		canvas.drawRect(frame.left + stroke / 2, frame.top + stroke / 2,
				frame.right - stroke / 2, frame.bottom - stroke / 2, paint);
	}
}
