/*
 * Keeps a progress bar in step with one Operation by listening to that operation's progress and
 * state signals. Both handlers only set a shared flag and, when it was clear, post one update to
 * the UI thread, so a burst of signals collapses into a single redraw. The posted runnable clears
 * the flag and reads the operation's current progress itself. setOperation moves the handlers to
 * the new operation and schedules an update at once; for null, that update hides the bar.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Progress bar that shows progress based on Operation<OperationProgress> object.
 * It must be set to INDETERMINATE and non-INDETERMINATE on demand at runtime.
 *
 */
public class OperationProgressBar extends ProgressBar {
  @Inject ThreadUtils _threadUtils;
  private Operation<OperationProgress> _operation;
  private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);

  private final Runnable _updateProgressRunnable = new Runnable() {
    @Override
    public void run() {
      // Clearing the flag before reading lets a signal that arrives during this update post
      // another run.
      if (_needsProgressUpdate.getAndSet(false)) {
        Operation<OperationProgress> operation = _operation;
        if ((operation != null) && !operation.isDone()) {
          OperationProgress downloadProgress = operation.getProgress();
          // Progress is scaled to 0–100: a value of 0.425 gives 43. Zero, including the case where
          // there is no progress object yet, shows the indeterminate style, and 100 or more hides
          // the bar.
          int progress = downloadProgress == null ? 0 : (int) Math.round(downloadProgress.getProgressPercent() * 100);
          setIndeterminate(progress == 0);
          setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
          setProgress(progress);
        }
        else {
          // no operation or operation done
          setVisibility(View.INVISIBLE);
        }
      }
    }
  };

  private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
    @Override
    public void onDispatch(Operation<OperationProgress> operation) {
      if (!_needsProgressUpdate.getAndSet(true)) {
        _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
      }
    }
  };

  private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
    @Override
    public void onDispatch(Operation<OperationProgress> operation) {
      // Only completion matters here. The runnable then sees isDone and hides the bar.
      if (operation.isDone() && !_needsProgressUpdate.getAndSet(true)) {
        _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
      }
    }
  };

  public OperationProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  /**
   * Synchronized so that concurrent calls cannot interleave removing handlers from one operation
   * and adding them to another.
   */
  public synchronized void setOperation(Operation<OperationProgress> operation) {
    if (_operation != null) {
      _operation.getProgressSignal().remove(_progressChangeHandler);
      _operation.getStateChangeSignal().remove(_stateChangeHandler);
    }
    _operation = operation;
    if (_operation != null) {
      _operation.getProgressSignal().add(_progressChangeHandler);
      _operation.getStateChangeSignal().add(_stateChangeHandler);
    }
    // Called directly, even with null. It only schedules the runnable, which hides the bar when
    // there is no operation.
    _progressChangeHandler.onDispatch(_operation);
  }
}
