package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round, clickable button face of the pin view. It draws a filled circle inside its padding, darker
 * while pressed; the pin icon and progress wheel are separate views laid over it.
 */
public class CircleButton extends View {

	private static final int FILL_COLOR = 0xFFEEEEEE;
	private static final int PRESSED_FILL_COLOR = 0xFFB0B0B0;

	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		_paint.setColor(isPressed() ? PRESSED_FILL_COLOR : FILL_COLOR);
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, _paint);
	}
}
