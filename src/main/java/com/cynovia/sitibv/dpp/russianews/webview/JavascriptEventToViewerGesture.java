package com.cynovia.sitibv.dpp.russianews.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Routes touch events reported by page JavaScript either to the WebView or to the central gesture
 * detector. The choice is recorded as the web view's gesture target.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

  private final DpsSystemWebView _webView;

  @Inject DpsGestureDetector _centralGestureDetector;

  public JavascriptEventToViewerGesture(DpsSystemWebView webView) {
    // Field injection runs here, so _centralGestureDetector is set before any event can arrive.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    _webView = webView;
  }

  @Override
  public void onJSEvent(String action, int scrollX, int scrollY, int changeInX, int changeInY, boolean consumed) {

    // While JavaScript has viewer navigation turned off, every touch event is left to the page.
    if (!_webView.isViewerNavigationEnabled()) {
      return;
    }

    if ("touchstart".equals(action)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
    }

    if ("touchmove".equals(action)) {
      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

      // A move that the page consumed, or that the page can still scroll along, pins the gesture
      // to the WebView.
      if (consumed || canScroll(scrollX, scrollY, changeInX, changeInY)) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
        _webView.setGestureTarget(GestureTarget.WEBVIEW);
      }

      // Only an unconsumed move with no owner yet reaches the central detector. The work is posted
      // to the main looper, so state is re-read when the task runs rather than when the event
      // arrived.
      if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
        // Hand the gesture over to the central detector on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

          @SuppressWarnings("ConstantConditions")
          @Override
          public void run() {
            // The stored down event is fetched at run time on the main thread, before the central
            // detector's claim is checked.
            final MotionEvent down = _webView.retrieveLatestDownEventForConsumption();

            if (_centralGestureDetector.isDpsHandlingPointer()) {
              DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
              _webView.setGestureTarget(GestureTarget.CENTRAL);

              if (null != down) {
                // Match X & Y to the raw coordinates
                down.setLocation(down.getRawX(), down.getRawY());

                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", down.hashCode(), down.getAction(), down.getX(), down.getY(),
                  down.getRawX(), down.getRawY());
                // The down is replayed before the synthetic move, so the detector sees a sequence
                // that starts with a down. It is recycled right after and must not be touched
                // again.
                _centralGestureDetector.onTouchEvent(down);
                down.recycle();
              }

              // Send a "fake" move event:
              @SuppressWarnings("deprecation")
              MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);
              DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", move.hashCode(), move.getAction(), move.getX(), move.getY(), move.getRawX(),
                move.getRawY());
              // The synthetic move has time 0, no meta state, and the web view's latest
              // coordinates.
              _centralGestureDetector.onTouchEvent(move);

              // Follow up with a "cancel" event so the WebView drops the gesture
              final MotionEvent cancel = MotionEvent.obtain(move);
              // The cancel keeps the move's coordinates and differs only in its action.
              cancel.setAction(MotionEvent.ACTION_CANCEL);
              _webView.consumeTouchEvent(cancel);
              // Both events obtained in this block are recycled here, and neither is used
              // afterwards.
              cancel.recycle();
              move.recycle();
            }
            else {
              // Reached when the central detector no longer handles the pointer by the time the
              // posted task runs.
              DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
            }


          }
        });
      }
    }
    else if ("touchend".equals(action) || "touchcancel".equals(action) || "touchleave".equals(action)) {

      DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // If the page consumed the gesture or the WebView owned it, the central detector gets
          // only the up event, turned into a cancel, so it drops its state without acting on it.
          if (consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
            final MotionEvent up = _webView.retrieveLatestUpEventForConsumption();
            if (null != up) {
              up.setAction(MotionEvent.ACTION_CANCEL);

              DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", up.hashCode(), up.getAction(), up.getX(), up.getY(), up.getRawX(),
                up.getRawY());
              _centralGestureDetector.onTouchEvent(up);
              up.recycle();
            }
          }
          else {
            // Replay the stored down and up events to the central detector on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                // The down is replayed before the up so the detector sees them in touch order. A
                // missing event is skipped and the other is still sent.
                final MotionEvent latestDown = _webView.retrieveLatestDownEventForConsumption();
                if (null != latestDown) {
                  _centralGestureDetector.onTouchEvent(latestDown);
                  latestDown.recycle();
                }
                final MotionEvent latestUp = _webView.retrieveLatestUpEventForConsumption();
                if (null != latestUp) {
                  _centralGestureDetector.onTouchEvent(latestUp);
                  latestUp.recycle();
                }
              }
            });
          }
        }
      });
    }
  }


  /** Helper function to determine whether scrolling is possible in the desired direction, given the current scroll position.
   *
   * @param scrollX - the current left-most pixel you have scrolled to
   * @param scrollY - the current top-most pixel you have scrolled to
   * @param changeInX - the change in X of the desired gesture motion event
   * @param changeInY - the change in Y of the desired gesture motion event
   * @return true if the WebView can scroll in the direction of the gesture
   */
  @Override
  public boolean canScroll(int scrollX, int scrollY, int changeInX, int changeInY) {

    // This is integer division, so the slope truncates. For example, changeInY=3 and changeInX=5
    // give 0, which counts as horizontal, while 5 and 3 give 1, which counts as vertical. A zero X
    // change always counts as vertical.
    final int slopeMovement;
    if (0 != changeInX) {
      slopeMovement = Math.abs(changeInY / changeInX);
    }
    else {
      slopeMovement = Integer.MAX_VALUE;
    }

    // && binds tighter than ||, so there are two whole cases. Horizontal needs an X offset,
    // scrollX > 0 and a positive changeInX; vertical needs the same for Y. A zero or negative
    // change is never scrollable.
    boolean scrollPossible = (slopeMovement < 1) && _webView.isOffsetX() && scrollX > 0 && changeInX > 0 || (slopeMovement >= 1) && _webView.isOffsetY() && scrollY > 0 && changeInY > 0;

    return scrollPossible;
  }
}
