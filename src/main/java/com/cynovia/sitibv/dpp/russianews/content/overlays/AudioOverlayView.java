/*
 * Draws an audio overlay as a button whose frame tracks playback progress, and routes taps and
 * overlay actions to an AudioPlayable that controls the audio. Each progress callback picks a
 * frame from the play or pause assets, a background executor decodes it, and onDraw swaps it in
 * for display; these threads share the frame fields and the pending update under _swapLock. Only
 * one frame is in flight at a time, so updates that arrive meanwhile are folded into one pending
 * update, which onDraw replays after taking the new frame. An OverlayLifecycleDelegate subclass
 * turns frame updates on when the view is near or in view and off when it is farther away, and
 * turning them off recycles the decoded bitmaps.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.AudioOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.content.IPlayableContent;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.IOverlayActionTarget;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.MediaUtils;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * Overlay view for an {@link Article} which is representing an {@link AudioOverlay}.
 */
public class AudioOverlayView
    extends View
    implements HasOnDoubleTapListener,
        HasOnGestureListener,
        IOverlayView,
        IOverlayActionTarget {

  private final Article _article;
  private final AudioOverlay _overlay;
  private final OverlayLifecycleDelegate _lifecycle;
  private final ThreadUtils _threadUtils;
  private final CollectionContext _context;

  /*
   * Animation-related fields
   */
  private final List<Asset> _playAssets;
  private final List<Asset> _pauseAssets;
  private final com.cynovia.sitibv.dpp.russianews.image.BitmapFactory _bitmapFactory;
  /**
   * Options of the frame being shown; its inBitmap is the bitmap onDraw paints when no newer frame
   * is waiting.
   */
  private BitmapFactory.Options _currentOptions = null;
  private Asset _currentAsset = null;
  /**
   * Decoded frame that is not yet shown: set by the decode runnable, taken by onDraw, and cleared
   * again once taken.
   */
  private BitmapFactory.Options _nextOptions = null;
  private Asset _nextAsset = null;
  /**
   * Options of the frame onDraw last replaced, held so the next decode call receives them; the
   * decode runnable clears the field when it takes them.
   */
  private BitmapFactory.Options _swapOptions = null;
  /**
   * Guards every frame field and the pending update, because they are touched from the progress
   * listener, the decode executor and the UI thread.
   */
  private final Object _swapLock = new Object();
  private final Rect _canvasRect = new Rect();
  private final BackgroundExecutor _executor;
  /**
   * Bytes reported by getMemoryEstimate while near or in view, worked out once in the constructor.
   */
  private final int _memoryEstimate;

  /*
   * Gesture handling
   */
  private final OnGestureListener.SimpleOnGestureListener _gestureListener;

  /*
   * Play / pause progress-related fields
   */
  private PendingProgressUpdate _pendingProgressUpdate = null;
  /**
   * May be an instance the playback manager already holds, so audio that is playing can outlive
   * this view.
   */
  private AudioPlayable _audioPlayable = null;
  /**
   * Set only through enableProgressUpdates, and read under the lock by the decode runnable and
   * onDraw to decide whether to keep or draw a frame.
   */
  private boolean _progressUpdatesEnabled = false;
  private final AudioPlayable.ProgressListener _progressListener =
      new AudioPlayable.ProgressListener() {
        // Maps playback progress to one frame and starts decoding it, unless a decode is already
        // pending.
        public void onProgress(boolean isPlaying, int currentProgress, int maxProgress) {
          synchronized (_swapLock) {
            // A frame is being decoded or waits to be drawn, so only the newest values are kept;
            // onDraw replays them once it takes that frame.
            if (_nextAsset != null || _nextOptions != null) {
              if (_pendingProgressUpdate == null) {
                _pendingProgressUpdate = new PendingProgressUpdate();
              }
              _pendingProgressUpdate.isPlaying = isPlaying;
              _pendingProgressUpdate.currentProgress = currentProgress;
              _pendingProgressUpdate.maxProgress = maxProgress;
            } else {
              _pendingProgressUpdate = null;
              // While audio plays past position 0 the pause frames are used, otherwise the play
              // frames, so the button shows the action a tap will take.
              List<Asset> assets = isPlaying && currentProgress != 0 ? _pauseAssets : _playAssets;
              if (assets != null && !assets.isEmpty()) {
                // Example: 10 frames at progress 45/100 give ratio 0.45 and index 4; at 100/100
                // the index 10 is clamped to 9; a max of 0 gives index 0.
                float sourceRatio = maxProgress > 0
                    ? (float) currentProgress / (float) maxProgress
                    : 0;
                int index = (int) (assets.size() * sourceRatio);
                index = Math.max(0, Math.min(index, assets.size() - 1));

                Asset newNextAsset = assets.get(index);
                // Compared by reference, so a frame already shown or queued is not decoded again.
                if (newNextAsset != null
                    && newNextAsset != _nextAsset
                    && newNextAsset != _currentAsset) {
                  _nextAsset = newNextAsset;
                  // Setting _nextAsset first routes later updates to the pending branch until
                  // onDraw clears it.
                  _executor.execute(_decodeRunnable);
                  DpsLog.v(
                      DpsLogCategory.AUDIO,
                      "Updating progress asset. isPlaying=%b, progress=%d/%d, nextAsset=%s",
                      isPlaying,
                      currentProgress,
                      maxProgress,
                      _nextAsset.uri);
                }
              }
            }
          }
        }
      };
  private final Runnable _decodeRunnable =
      new Runnable() {
        // Synchronized on the runnable, so two queued runs never decode at the same time.
        public synchronized void run() {
          Asset nextAsset;
          BitmapFactory.Options swapOptions;

          synchronized (_swapLock) {
            nextAsset = _nextAsset;
            if (nextAsset == null) {
              return;
            }
            // The swap options are taken and cleared under the lock so no two decodes get the same
            // options.
            swapOptions = _swapOptions;
            _swapOptions = null;
          }

          // Decoding runs outside the lock so the listener and onDraw are not blocked during it.
          BitmapFactory.Options nextOptions =
              _bitmapFactory.decodeAssetWithoutBitmapPool(
                  _overlay, _lifecycle.getLifecycleState(), nextAsset, swapOptions);

          synchronized (_swapLock) {
            // If updates were turned off during the decode, the result is dropped and its bitmap
            // recycled instead of being shown.
            if (_progressUpdatesEnabled) {
              _nextOptions = nextOptions;
              UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
            } else if (nextOptions.inBitmap != null) {
              nextOptions.inBitmap.recycle();
            }
          }
        }
      };

  public AudioOverlayView(
      CollectionContext context,
      Article article,
      AudioOverlay overlay,
      BackgroundExecutor executor,
      ThreadUtils threadUtils,
      MediaUtils mediaUtils,
      MediaPlaybackManager mediaManager,
      com.cynovia.sitibv.dpp.russianews.image.BitmapFactory bitmapFactory,
      BitmapUtils bitmapUtils,
      SignalFactory signalFactory) {
    super(context.getActivity());
    _context = context;
    _article = article;
    _overlay = overlay;
    _threadUtils = threadUtils;
    _bitmapFactory = bitmapFactory;
    _executor = executor;

    setContentDescription(_overlay.contentDescriptionForAutomation);

    _playAssets = _overlay.playAssets;
    _pauseAssets = _overlay.pauseAssets;
    // Example: 12 pause frames at 100x100 count as 2 times the estimated size of one 100x100
    // bitmap; no pause frames or a missing size give 0.
    if (_pauseAssets != null && !_pauseAssets.isEmpty()) {
      Dimension size = _pauseAssets.get(0).size;
      // at most two decoded frames are held at once
      _memoryEstimate =
          size == null ? 0
              : Math.min(_pauseAssets.size(), 2)
                  * bitmapUtils.getEstimatedBitmapSizeInBytes(size.width, size.height);
    } else {
      _memoryEstimate = 0;
    }

    // Reuses the AudioPlayable the manager holds for this article and overlay, matched by both
    // ids, so a rebuilt view controls the audio already playing.
    if (_overlay.continuePlayingInBackground) {
      AudioPlayable backgroundPlayable = mediaManager.getBackgroundAudioPlayable();
      if (backgroundPlayable != null
          && backgroundPlayable.getArticle().getId().equals(_article.getId())
          && backgroundPlayable.getAudioOverlay().id.equals(_overlay.id)) {
        _audioPlayable = backgroundPlayable;
      }
    } else {
      IPlayableContent playableContent = mediaManager.getFocusContent();
      if (playableContent instanceof AudioPlayable) {
        if (((AudioPlayable) playableContent).getArticle().getId().equals(_article.getId())
            && ((AudioPlayable) playableContent).getAudioOverlay().id.equals(_overlay.id)) {
          _audioPlayable = (AudioPlayable) playableContent;
        }
      }
    }

    // No match was found, so a fresh playable is made and told how many pause frames exist.
    if (_audioPlayable == null) {
      _audioPlayable =
          new AudioPlayable(
              _article,
              _overlay,
              _pauseAssets == null ? 0 : _pauseAssets.size(),
              threadUtils,
              mediaUtils,
              mediaManager,
              _context.getFragment());
    }

    // Extends the overlay lifecycle so frame updates follow how close the view is to the screen.
    _lifecycle =
        new OverlayLifecycleDelegate(
            this,
            context.getOverlayBindingActionService(),
            _overlay.autoStart,
            _overlay.autoStartDelay,
            _context,
            executor,
            signalFactory) {
          @Override
          public void onInView() {
            super.onInView();
            enableProgressUpdates(true);
          }

          @Override
          public void onNear(int subPriority, WindowLocation windowLocation) {
            super.onNear(subPriority, windowLocation);
            enableProgressUpdates(true);
          }

          @Override
          public void onFar(int subPriority, WindowLocation windowLocation) {
            super.onFar(subPriority, windowLocation);
            enableProgressUpdates(false);
          }

          @Override
          public void onOutside() {
            super.onOutside();
            enableProgressUpdates(false);
          }

          @Override
          public void onExitFar() {
            super.onExitFar();
            enableProgressUpdates(false);
          }

          // Playback that should not go on in the background is reset and released when focus
          // leaves.
          @Override
          public void onUnfocus() {
            super.onUnfocus();
            if (!_overlay.continuePlayingInBackground) {
              _audioPlayable.getPlayDelegate().reset();
              _audioPlayable.getPlayDelegate().release();
            }
          }

          @Override
          public void onAutoStart() {
            super.onAutoStart();

            // Auto start plays only from the start, so audio that has already moved is not
            // restarted; play is always called on the UI thread.
            if (_audioPlayable.getProgress() <= 0) {
              if (!_threadUtils.isMainThread()) {
                _threadUtils.postOnUiThread(
                    new Runnable() {
                      public void run() {
                        _audioPlayable.getPlayDelegate().play();
                      }
                    },
                    0,
                    false);
              } else {
                _audioPlayable.getPlayDelegate().play();
              }
            }
          }

          @Override
          public IContentLifecycle.ReadyState getReadyState() {
            // This overlay always reports itself fully ready.
            return IContentLifecycle.ReadyState.FULL;
          }

          @Override
          public boolean addVisibilityBlocker(Object object) {
            // Refuses blockers while audio plays, so playback stays on when updates stop;
            // otherwise the base class adds it.
            if (_audioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING) {
              // no visibility blocker is added while audio is playing
              return false;
            } else {
              return super.addVisibilityBlocker(object);
            }
          }
        };

    _gestureListener =
        new OnGestureListener.SimpleOnGestureListener() {
          @Override
          public boolean onDown(MotionEvent e) {
            // Claims the gesture only when in view, so later tap events come here only then.
            return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
          }

          @Override
          public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap in view marks a manual start and then toggles between play and pause.
            if (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
              _lifecycle.manuallyStart();

              IPlayable playDelegate = _audioPlayable.getPlayDelegate();
              switch (playDelegate.getPlayState()) {
                case PLAYING:
                  DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s", _overlay.id);
                  playDelegate.pause();
                  break;

                case PAUSED:
                case RESET:
                  DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s", _overlay.id);
                  playDelegate.play();
                  break;

                default:
                  // Any play state other than PLAYING, PAUSED or RESET is an error.
                  throw new IllegalStateException("Unhandled play state: " + playDelegate.getPlayState());
              }
              return true;
            }
            return false;
          }
        };
  }

  /**
   * Idempotent on each side through the flag; turning on or off twice in a row does nothing the
   * second time.
   */
  private void enableProgressUpdates(boolean enable) {
    if (enable) {
      if (!_progressUpdatesEnabled) {
        _progressUpdatesEnabled = true;
        _lifecycle.removeVisibilityBlocker(this);
        // The listener is registered only when there is at least one frame to show.
        if ((_playAssets != null && _playAssets.size() > 0)
            || (_pauseAssets != null && _pauseAssets.size() > 0)) {
          _audioPlayable.setProgressListener(_progressListener);
        }
      }
    } else {
      if (_progressUpdatesEnabled) {
        _progressUpdatesEnabled = false;
        // Turning off adds this view as a visibility blocker and stops progress callbacks before
        // the frames are freed.
        _lifecycle.addVisibilityBlocker(this);
        _audioPlayable.setProgressListener(null);
        // All three held bitmaps are recycled and cleared under the lock, so a decode that ends
        // later sees the flag off and drops its own result.
        synchronized (_swapLock) {
          _nextAsset = null;
          if (_nextOptions != null && _nextOptions.inBitmap != null) {
            _nextOptions.inBitmap.recycle();
            _nextOptions = null;
          }
          _nextOptions = null;
          _currentAsset = null;
          if (_currentOptions != null && _currentOptions.inBitmap != null) {
            _currentOptions.inBitmap.recycle();
            _currentOptions = null;
          }
          _currentOptions = null;
          if (_swapOptions != null && _swapOptions.inBitmap != null) {
            _swapOptions.inBitmap.recycle();
            _swapOptions = null;
          }
        }
      }
    }
  }

  public IContentLifecycle getLifecycleDelegate() {
    return _lifecycle;
  }

  public View getView() {
    return this;
  }

  @Override
  public boolean setLayerType(int layerType) {
    return false;
  }

  /**
   * Decoded frames count only while near or in view, matching when frame updates are on.
   */
  public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
    switch (state) {
      case IN_VIEW:
      case NEAR:
        return _memoryEstimate;

      default:
        return 0;
    }
  }

  public Overlay getData() {
    return _overlay;
  }

  public Article getArticle() {
    return _article;
  }

  public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
    return _gestureListener;
  }

  public OnGestureListener getOnGestureListener() {
    return _gestureListener;
  }

  public void executeAction(
      final OverlayAction action,
      final ExecutionDelegate delegate,
      final OnEventOverlayBinding.Type triggeringEvent) {
    // The action is forwarded to the playable on the UI thread, and done is reported after it
    // returns.
    _threadUtils.postOnUiThread(
        new Runnable() {
          public void run() {
            _audioPlayable.executeAction(action, delegate, triggeringEvent);
            delegate.done();
          }
        },
        0,
        false);
  }

  @Override
  public void onDraw(Canvas canvas) {
    synchronized (_swapLock) {
      Bitmap bitmap = null;

      // A new frame is promoted: the old current becomes the swap options for the next decode, and
      // the next fields are cleared.
      if (_nextOptions != null) {
        bitmap = _nextOptions.inBitmap;
        _swapOptions = _currentOptions;
        _currentOptions = _nextOptions;
        _currentAsset = _nextAsset;

        _nextOptions = null;
        _nextAsset = null;

        // Replays the deferred update now that the next fields are empty, which can start the next
        // decode; the listener clears the pending update itself, and the lock is reentrant.
        if (_pendingProgressUpdate != null) {
          _progressListener.onProgress(
              _pendingProgressUpdate.isPlaying,
              _pendingProgressUpdate.currentProgress,
              _pendingProgressUpdate.maxProgress);
        }
      } else if (_currentOptions != null && _currentOptions.inBitmap != null) {
        bitmap = _currentOptions.inBitmap;
      }

      // Frames are drawn only while updates are on, scaled to fit and centred.
      if (bitmap != null && _progressUpdatesEnabled) {
        // Example: a 200x100 view and a 50x50 bitmap give ratios 4 and 2, so ratio 2, a 100x100
        // rectangle, left 50 and top 0.
        float ratioX = (float) getMeasuredWidth() / (float) bitmap.getWidth();
        float ratioY = (float) getMeasuredHeight() / (float) bitmap.getHeight();
        float ratio = Math.min(ratioX, ratioY);

        int w = Math.round(ratio * bitmap.getWidth());
        int h = Math.round(ratio * bitmap.getHeight());
        int l = Math.round((getMeasuredWidth() - w) / 2);
        int r = l + w;
        int t = Math.round((getMeasuredHeight() - h) / 2);
        int b = t + h;

        _canvasRect.set(l, t, r, b);
        canvas.drawBitmap(bitmap, null, _canvasRect, null);
      }
    }
  }

  /**
   * The newest progress values held back while a frame was in flight; later updates overwrite
   * them.
   */
  private class PendingProgressUpdate {
    public boolean isPlaying;
    public int currentProgress;
    public int maxProgress;
  }
}
