/*
 * Image button whose click first tells the injected MemoryManager that lifecycle windows are
 * invalidated, then passes the click to every listener added through addOnClickListener, in the
 * order they were added. Clicks normally come from the custom gesture system: its listener claims
 * each down and turns a single tap into performClick. Meanwhile onTouchEvent ignores platform
 * touches until setCustomGesturesEnabled(false) is called.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class InvalidateLifecycleButton extends ImageView implements HasOnGestureListener {
  @Inject MemoryManager _memoryManager;

  private boolean _customGesturesEnabled = true;
  private final List<OnClickListener> _clickListeners = new ArrayList<OnClickListener>();

  private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return performClick();
    }
  };

  public InvalidateLifecycleButton(final Context context, AttributeSet attrs) {
    super(context, attrs);
    // Injection runs before the click listener is installed, so _memoryManager is already set when
    // any click arrives.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    // The internal listener fills the view's only click-listener slot, and a later
    // setOnClickListener call would replace it. That is why extra listeners go through
    // addOnClickListener.
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        _memoryManager.onLifecycleWindowsInvalidated();
        for (OnClickListener listener : _clickListeners) {
          listener.onClick(v);
        }
      }
    });
  }

  public void addOnClickListener(OnClickListener listener) {
    _clickListeners.add(listener);
  }

  public void setCustomGesturesEnabled(boolean enabled) {
    _customGesturesEnabled = enabled;
  }

  @Override
  public OnGestureListener getOnGestureListener() {
    return _gestureListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false while custom gestures are on stops the platform from producing clicks, so
    // each tap fires once, through the gesture listener.
    return _customGesturesEnabled ? false : super.onTouchEvent(event);
  }
}
