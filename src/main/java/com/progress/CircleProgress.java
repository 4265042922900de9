/*
 * Draws a progress ring. setProgress stores the value and invalidates; onDraw then draws a faint
 * full ring, a blue arc for the progress, and the percentage text, all sized from the view's
 * smaller side.
 */
package com.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress (0-100) and shows the percentage in its middle. */
public class CircleProgress extends View {

	private int progress;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		ringPaint.setStrokeWidth(stroke);
		// The oval is a centred square inset by one stroke width. For a 120x200 view: size 120,
		// stroke 10, oval (10,50)-(110,150).
		oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
				(getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
		ringPaint.setColor(0x55FFFFFF);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(0xFF2196F3);
		// -90 starts the arc at twelve o'clock; 25 gives a 90° sweep.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);
		textPaint.setTextSize(size / 5);
		// Text size is a fifth of size. Shifting the baseline by half of (ascent + descent), where
		// ascent is negative, centres the text vertically.
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
