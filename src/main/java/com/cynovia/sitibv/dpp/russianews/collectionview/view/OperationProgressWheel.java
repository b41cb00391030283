/*
 * Drives a ProgressWheel from an Operation. Signal handlers set an atomic flag and post one
 * UI-thread update, which reads the operation's current state. That update takes the value from
 * getProgressPercent as is, shows a completed operation on a determinate wheel as full, and leaves
 * the wheel untouched when no value applies. setOperation resubscribes and asks for an immediate
 * first update instead of an ordinary one. Passing null only unsubscribes, and the wheel keeps
 * whatever it showed.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Progress wheel that shows progress based on Operation<OperationProgress> object.
 *
 */
public class OperationProgressWheel extends ProgressWheel {
  @Inject ThreadUtils _threadUtils;

  private Operation<OperationProgress> _operation;
  private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
  private AtomicBoolean _needsImmediateProgressUpdate = new AtomicBoolean(false);

  private final Runnable _updateProgressRunnable = new Runnable() {
    @Override
    public void run() {
      if (_needsProgressUpdate.getAndSet(false)) {
        Operation<OperationProgress> operation = _operation;
        if (operation != null) {
          float progress;
          // Example: a COMPLETED operation on a determinate wheel yields 1.0f even if its last
          // reported progress was lower, and an operation that is neither completed nor active
          // yields -1.
          if ((operation.getState() == OperationState.COMPLETED) && isDeterminate()) {
            progress = 1.0f;
          }
          else if (operation.isActive()) {
            OperationProgress downloadProgress = operation.getProgress();
            progress = downloadProgress == null ? -1.0f : (float) downloadProgress.getProgressPercent();
          }
          else {
            // no progress
            progress = -1.0f;
          }
          // A negative value means there is nothing to show, so the wheel keeps its current value.
          // The immediate flag also stays set until a real value arrives.
          if (progress >= 0.0f) {
            // The first value after setOperation goes through setImmediateProgress; later values
            // use setProgress.
            if (_needsImmediateProgressUpdate.getAndSet(false)) {
              setImmediateProgress(progress);
            }
            else {
              setProgress(progress);
            }
          }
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
      // Progress signals cover value changes; here only completion triggers an update, so a
      // completed operation can be drawn as full.
      if (operation.isDone() && !_needsProgressUpdate.getAndSet(true)) {
        _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
      }
    }
  };

  public OperationProgressWheel(Context context, AttributeSet attrs) {
    super(context, attrs);
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  public synchronized void setOperation(Operation<OperationProgress> operation) {
    if (_operation != null) {
      _operation.getProgressSignal().remove(_progressChangeHandler);
      _operation.getStateChangeSignal().remove(_stateChangeHandler);
    }
    _operation = operation;
    if (_operation != null) {
      _operation.getProgressSignal().add(_progressChangeHandler);
      _operation.getStateChangeSignal().add(_stateChangeHandler);
      // Both flags are set before the run so that the runnable passes its guard and applies the
      // first value immediately, even if no signal has fired yet.
      _needsProgressUpdate.set(true);
      _needsImmediateProgressUpdate.set(true);
      _threadUtils.runOnUiThread(_updateProgressRunnable);
    }
  }
}
