/*
 * Clips the image to a rounded rectangle whose corner radius is half the view's shorter side, so a
 * square view draws a circle. When a border width is set, it strokes a border along the same
 * outline.
 */
package com.zalmerix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a round frame, with an optional border.
 */
public class RoundedImageView extends ImageView {
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private float borderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	/** Takes a dimension resource id, as every caller passes one. */
	public void setBorderWidth(int dimenResId) {
		// A dimension resource is resolved to pixels here, and onDraw insets the outline by half
		// of this width.
		borderWidth = getResources().getDimension(dimenResId);
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the whole border inside the view; a 4 px border on a
		// 100 px square gives bounds from 2 to 98.
		bounds.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// save and restore confine the clip to the image, so the border drawn afterwards is not
		// cut by it.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawRoundRect(bounds, radius, radius, borderPaint);
		}
	}
}
