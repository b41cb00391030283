package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;

/**
 * A wheel drawn as an arc inside the view's padding. It starts indeterminate, with a short arc
 * spinning round. The first progress value makes it determinate: a faint full ring with an arc
 * from the top covering the progress (0 to 1). setProgress moves the arc there over time;
 * setImmediateProgress jumps.
 */
public class ProgressWheel extends View {

    /**
     * Told about the wheel's drawing, on the UI thread.
     */
    public interface ProgressCallback {
        /**
         * The progress the wheel shows has changed.
         */
        void onProgressUpdate(float progress);

        /**
         * The wheel has drawn its first determinate frame.
         */
        void onStartedDrawingDeterminateProgress();
    }

    private static final int BAR_COLOR = 0xFF1E88E5;
    private static final int RIM_COLOR = 0x40808080;
    private static final float BAR_WIDTH_DP = 3f;
    private static final float SPIN_ARC_DEGREES = 90f;
    private static final float SPIN_DEGREES_PER_MS = 0.36f;
    /**
     * An animated change of the whole range takes 500 ms.
     */
    private static final float PROGRESS_PER_MS = 1f / 500f;

    private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();

    private ProgressCallback _callback = null;
    private boolean _isDeterminate = false;
    private boolean _hasDrawnDeterminate = false;
    private float _progress = 0f;
    private float _targetProgress = 0f;
    private float _spinAngle = 0f;
    /**
     * Time of the last animated frame; 0 when the next frame starts a new animation.
     */
    private long _lastFrameTime = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        float barWidth = BAR_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        _barPaint.setColor(BAR_COLOR);
        _barPaint.setStyle(Paint.Style.STROKE);
        _barPaint.setStrokeWidth(barWidth);
        _barPaint.setStrokeCap(Paint.Cap.ROUND);
        _rimPaint.setColor(RIM_COLOR);
        _rimPaint.setStyle(Paint.Style.STROKE);
        _rimPaint.setStrokeWidth(barWidth);
    }

    public void setCallback(ProgressCallback callback) {
        _callback = callback;
    }

    public boolean isDeterminate() {
        return _isDeterminate;
    }

    /**
     * Animates the arc to the progress, clamped to 0..1.
     */
    public void setProgress(float progress) {
        _isDeterminate = true;
        if (_progress == _targetProgress) {
            _lastFrameTime = 0;
        }
        _targetProgress = clamp(progress);
        invalidate();
    }

    /**
     * Shows the progress, clamped to 0..1, at once.
     */
    public void setImmediateProgress(float progress) {
        _isDeterminate = true;
        _targetProgress = clamp(progress);
        if (_progress != _targetProgress) {
            _progress = _targetProgress;
            notifyProgressUpdate();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = _barPaint.getStrokeWidth() / 2f;
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - 2 * inset;
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        _bounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long now = SystemClock.uptimeMillis();
        long elapsed = _lastFrameTime == 0 ? 0 : now - _lastFrameTime;

        if (_isDeterminate) {
            if (!_hasDrawnDeterminate) {
                _hasDrawnDeterminate = true;
                if (_callback != null) {
                    _callback.onStartedDrawingDeterminateProgress();
                }
            }

            if (_progress != _targetProgress && elapsed > 0) {
                float step = elapsed * PROGRESS_PER_MS;
                _progress = _progress < _targetProgress
                        ? Math.min(_targetProgress, _progress + step)
                        : Math.max(_targetProgress, _progress - step);
                notifyProgressUpdate();
            }

            canvas.drawArc(_bounds, 0f, 360f, false, _rimPaint);
            canvas.drawArc(_bounds, -90f, 360f * _progress, false, _barPaint);
        } else {
            _spinAngle = (_spinAngle + elapsed * SPIN_DEGREES_PER_MS) % 360f;
            canvas.drawArc(_bounds, _spinAngle - 90f, SPIN_ARC_DEGREES, false, _barPaint);
        }

        // Another frame is needed while spinning or while the arc has not reached its target.
        if (!_isDeterminate || _progress != _targetProgress) {
            _lastFrameTime = now;
            UiUtils.postInvalidateWithCompatibility(this);
        } else {
            _lastFrameTime = 0;
        }
    }

    private void notifyProgressUpdate() {
        if (_callback != null) {
            _callback.onProgressUpdate(_progress);
        }
    }

    private static float clamp(float progress) {
        return Math.max(0f, Math.min(1f, progress));
    }
}
