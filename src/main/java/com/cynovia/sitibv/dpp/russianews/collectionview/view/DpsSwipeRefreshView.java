/*
 * Adapts gestures from the collection view's own gesture system into synthetic MotionEvents for
 * SwipeRefreshLayout's pull-to-refresh logic, because this view's intercept and touch methods
 * refuse real touches. onDown opens a gesture, canScroll fixes its direction from the first delta
 * and accepts only vertical scrolling, doScroll turns each accepted delta into a move event, and
 * onUp closes the gesture. Every synthetic event goes through processMotionEvent, which offers it
 * to the superclass intercept check until that accepts and then hands events to the superclass
 * touch handler. The gesture callbacks call the stored OnDpsRefreshListener, so one must be set
 * before gestures arrive.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;

/**
 * Swipe refresh view that differentiates between vertical and horizontal scrolling.
 * If scroll direction is vertical, it is treated as pull-to-refresh gesture;
 * if horizontal, no action is taken.
 *
 */
public class DpsSwipeRefreshView extends SwipeRefreshLayout implements HasOnGestureListener {
  /**
   * Adds notices for when the layout takes over the pull gesture (refreshUiShown) and for when a
   * gesture ends or is cut off (refreshUiHidden).
   */
  public interface OnDpsRefreshListener extends OnRefreshListener {
    void refreshUiShown();
    void refreshUiHidden();
  }

  private OnDpsRefreshListener _listener;
  private boolean _scrollEnabled = true;

  private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
    private boolean inScrollVerticalState = false;
    private boolean inScrollHorizontalState = false;
    private long _downTime = 0;
    private Vector2D _latestPosition = new Vector2D(0, 0);
    // Turns true once the superclass intercept check accepts an event. From then on, events go to
    // the superclass touch handler instead.
    private boolean _isIntercepted = false;
    private Vector2D _suggestedDelta = null;

    // True while no synthetic gesture is open. It stops a second UP from being sent, and it tells
    // doScroll to reopen the stream with a DOWN.
    private boolean _upSent = true;

    @Override
    public boolean onDown(MotionEvent e) {
      inScrollVerticalState = false;
      inScrollHorizontalState = false;

      _upSent = false;
      _downTime = e.getDownTime();
      // Starts the synthetic stream with a DOWN at the touch point. It keeps the original down
      // time so that later events belong to the same gesture.
      processMotionEvent(MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, e.getX(), e.getY(), 0));
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
    }

    @Override
    public boolean onUp(MotionEvent ev) {
      if (!_upSent) {
        _upSent = true;
        processMotionEvent(MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0));
      }
      // Runs even when nothing was intercepted, so refreshUiHidden fires at the end of every
      // gesture unless a refresh is running.
      if (!isRefreshing()) {
        _listener.refreshUiHidden();
      }
      // Reset so that the next gesture starts from the origin and has to be intercepted again.
      _downTime = 0;
      _latestPosition.set(0, 0);
      _isIntercepted = false;
      return true;
    }

    @Override
    public ScrollDescriptor canScroll(Vector2D scrollDelta) {
      ScrollDescriptor sd = null;
      if (_scrollEnabled) {
        // Direction is decided once per gesture, from the first delta; onDown clears both flags.
        // Example: delta (12, 5) locks the gesture to horizontal, and every later delta of that
        // gesture returns null, even a vertical one. A tie such as (5, 5) counts as vertical.
        if (!inScrollHorizontalState && !inScrollVerticalState) {
          // resolve scrolling direction based on incoming delta
          if (Math.abs(scrollDelta.x) > Math.abs(scrollDelta.y)) {
            inScrollHorizontalState = true;
          }
          else {
            inScrollVerticalState = true;
          }
        }

        // only vertical scrolling is interesting
        if (!inScrollHorizontalState) {
          sd = new ScrollDescriptor();
          sd.delta.x = scrollDelta.x;
          sd.delta.y = scrollDelta.y;
          sd.consumed.x = scrollDelta.x;
          sd.consumed.y = scrollDelta.y;
          // Saved so that doScroll can tell whether the delta it receives was changed on the way.
          // doScroll depends on this being set earlier in the same gesture.
          _suggestedDelta = new Vector2D(sd.delta);
        }
      }
      return sd;
    }

    @Override
    public Vector2D allowScroll(Vector2D scrollDelta) {
      return scrollDelta;
    }

    @Override
    public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
      // If the delta differs from the one canScroll offered, another part of the gesture chain
      // altered the scroll, so the pull is ended with an UP.
      boolean isBeingIntercepted = !_suggestedDelta.equals(delta);

      long time = SystemClock.uptimeMillis();

      // Content moves opposite to the finger, so the finger position is the last position minus
      // the delta. Example: last position (100, 200) and delta (0, -30) give a MOVE at (100, 230),
      // which processMotionEvent then stores as the new last position.
      float x = _latestPosition.x - delta.x;
      float y = _latestPosition.y - delta.y;

      if (isBeingIntercepted) {
        processMotionEvent(MotionEvent.obtain(_downTime, time, MotionEvent.ACTION_UP, x, y, 0));
        _listener.refreshUiHidden();
        _upSent = true;
        _isIntercepted = false;
      }
      else {
        // After an earlier UP, a new DOWN at the last position reopens the stream, so the
        // superclass sees a complete gesture again.
        if (_upSent) {
          _upSent = false;
          processMotionEvent(MotionEvent.obtain(_downTime, time, MotionEvent.ACTION_DOWN, _latestPosition.x, _latestPosition.y, 0));
        }
        processMotionEvent(MotionEvent.obtain(_downTime, time, MotionEvent.ACTION_MOVE, x, y, 0));
      }
      return scroll;
    }

    private void processMotionEvent(MotionEvent e) {
      // Stores rounded coordinates, which doScroll uses as the base for the next move.
      _latestPosition.set(Math.round(e.getX()), Math.round(e.getY()));
      if (_isIntercepted) {
        DpsSwipeRefreshView.super.onTouchEvent(e);
      }
      else if (DpsSwipeRefreshView.super.onInterceptTouchEvent(e)) {
          _isIntercepted = true;
          _listener.refreshUiShown();
      }
    }
  };

  public DpsSwipeRefreshView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
  }

  @Override
  public boolean canChildScrollUp() {
    return false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // touches are fed in through the gesture listener instead
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // touches are fed in through the gesture listener instead
    return false;
  }

  @Override
  public OnGestureListener getOnGestureListener() {
      return _gestureListener;
  }

  @Override
  public void setOnRefreshListener(OnRefreshListener listener) {
      super.setOnRefreshListener(listener);
      // Other listener types still receive onRefresh through the superclass, but they leave
      // _listener unchanged.
      if (listener instanceof OnDpsRefreshListener) {
          _listener = (OnDpsRefreshListener) listener;
      }
  }

  public void setScrollEnabled(boolean value) {
    _scrollEnabled = value;
  }
}
