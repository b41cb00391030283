package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells a listener when its size changes, so an image sized for it can be
 * fetched once it is known.
 */
public class SizeListeningImageView extends ImageView {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private OnSizeChangedListener _listener = null;

    public SizeListeningImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        _listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_listener != null) {
            _listener.onSizeChanged(w, h);
        }
    }
}
