package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its bounds. With the highlight on, the
 * image is dimmed so a control placed over it, such as the retry button, stands out.
 */
public class CircularImageView extends ImageView {

	private static final int HIGHLIGHT_COLOR = 0x99000000;

	private final Path _circle = new Path();
	private final Paint _highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean _isHighlightEnabled = false;

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_highlightPaint.setColor(HIGHLIGHT_COLOR);
	}

	public void setHightlightEnabled(boolean enabled) {
		if (_isHighlightEnabled != enabled) {
			_isHighlightEnabled = enabled;
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_circle.reset();
		_circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.save();
		canvas.clipPath(_circle);
		super.onDraw(canvas);
		if (_isHighlightEnabled) {
			canvas.drawPath(_circle, _highlightPaint);
		}
		canvas.restoreToCount(saveCount);
	}
}
