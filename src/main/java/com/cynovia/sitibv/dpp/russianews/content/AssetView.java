/*
 * Displays one asset as a bitmap that an AbstractRenderer produces, loading and releasing that
 * bitmap as a ContentLifecycleDelegate moves the view through NEAR, IN_VIEW, FAR, OUTSIDE and
 * EXIT_FAR. Lifecycle callbacks set _shouldRenderAsset and call loadContent, which renders either
 * synchronously or asynchronously; results reach postBitmap on the main thread, and onDraw moves
 * the posted bitmap into the canvas slot and draws it. Zoom and scroll arrive through
 * setScalingFactor and setViewportWhenScaled, which forward scale and viewport to the renderer and
 * schedule reloads through a shared runnable with a 0 or 500 ms delay. cancelAndReset drops
 * bitmaps, pending work and the ready state, and bumps a generation counter so late async results
 * are released.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * View that renders an asset to a bitmap through a renderer and draws it, loading and
 * unloading the bitmap as the lifecycle state changes.
 */
public class AssetView extends View implements IContent, IScalableContent, OnImmediateScreenChangeListener {

	protected final CollectionContext _context;
	protected final Asset _asset;
	protected final AbstractRenderer _renderer;
	protected final LoadPriority.ContentType _contentType;

    /**
     * Filled by the application graph's inject call at the start of the constructor; _bitmapUtils
     * is needed right after that for the memory estimate.
     */
    @Inject MemoryManager _memoryManager;

    @Inject ThreadUtils _threadUtils;
    @Inject BitmapUtils _bitmapUtils;

	protected final Rect _currentViewport = new Rect();
	/**
	 * Non-null while an async render is in flight; it prevents a second renderAsync and makes
	 * setViewportWhenScaled defer handing viewports to the renderer. It is cleared by postBitmap,
	 * onFailure and cancelAndReset.
	 */
	private ListenableFuture<RefCountedBitmap> _future = null;
	/** Incremented by cancelAndReset so results of earlier async renders can be recognised. */
	private int _renderGeneration = 0;
	/**
	 * Fixed at construction and reported by getMemoryEstimate for the states that hold a bitmap.
	 */
	private final int _memoryEstimate;

	/**
	 * Ownership hand-off: postBitmap stores a new result here and onDraw moves it into
	 * _canvasBitmap. Each slot releases the bitmap it holds when that bitmap is replaced or when
	 * cancelAndReset runs.
	 */
	protected RefCountedBitmap _postedBitmap = null;
	protected RefCountedBitmap _canvasBitmap = null;

	protected final ContentLifecycleDelegate _lifecycleDelegate;

	/**
	 * _scalingFactor and _anchorScalingFactor are stored already multiplied by
	 * _scalingFactorAdjuster. loadContent skips rendering scalable content while the two are
	 * equal.
	 */
	protected float _scalingFactor = 1.0f;
	protected float _scalingFactorAdjuster = 1.0f;
	protected float _anchorScalingFactor = 1.0f;

	/**
	 * True from the start of a scale gesture until its end; setViewportWhenScaled does not load
	 * while it is set.
	 */
	private boolean _scaleActive = false;

    public enum ThreadPreference {
		MAIN,
		BACKGROUND
    }

	/**
	 * Set once postBitmap accepts a result. loadContent does nothing while it is true;
	 * cancelAndReset or postLoadContent clear it to allow the next render.
	 */
	protected boolean _isBitmapRendered = false;
	protected final Rect _canvasBitmapRect = new Rect();

	/**
	 * Holds the latest lifecycle decision. The delayed runnable and postBitmap read it when they
	 * run, so a bitmap that arrives after an unload is released instead of shown.
	 * _loadRunnableCompleted is false while a posted run is pending, which stops
	 * postLoadContent(false) from posting again.
	 */
	private boolean _shouldRenderAsset = false;
	private boolean _loadRunnableCompleted = true;
	/**
	 * Posted to the UI thread by postLoadContent. The finally block reopens scheduling even if
	 * loading or resetting throws.
	 */
	private final Runnable _loadAndUnloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if(_shouldRenderAsset) {
					loadContent(ThreadPreference.BACKGROUND);
				}
				else {
					cancelAndReset();
				}

			} finally {
				_loadRunnableCompleted = true;
			}
		}
	};

	public AssetView(CollectionContext context, Asset asset,
					 AbstractRenderer renderer, LoadPriority.ContentType contentType,
					 float anchorScale, float scalingFactorAdjuster, SignalFactory signalFactory) {
        super(context.getActivity());

        // Injection must come first: _bitmapUtils is used below, and the lifecycle callbacks use
        // _threadUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (renderer == null) {
	        throw new IllegalArgumentException("Renderer is null");
        }
		if (asset == null) {
			throw new IllegalArgumentException("Asset is null");
		}
		if (asset.size == null) {
			throw new IllegalArgumentException("Asset size is null");
		}

		_context = context;
		_asset = asset;
		_renderer = renderer;
		_contentType = contentType;
		_scalingFactorAdjuster = scalingFactorAdjuster;
		// Only PDF assets scale the estimate. Example: anchorScale 2 and adjuster 1.5 give 3, so a
		// 100 by 200 asset is estimated as a 300 by 600 ARGB_8888 bitmap; other assets use their
		// own size.
		float memoryScale = (_asset instanceof PdfAsset) ? (anchorScale * _scalingFactorAdjuster) : 1.0f;
		_memoryEstimate = _bitmapUtils.getEstimatedBitmapSizeInBytes(Math.round(_asset.size.width * memoryScale),
				Math.round(_asset.size.height * memoryScale), Bitmap.Config.ARGB_8888);

		// Each lifecycle callback first removes any pending delayed runnable and marks it
		// completed. This keeps a stale scheduled load or unload from running after the new state
		// is applied.
		_lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
			@Override
			public void onNear(int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);

				// NEAR and IN_VIEW always load in the background, with the renderer's priority
				// carrying the state and sub-priority.
				_renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.NEAR, subPriority));
				_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
				_loadRunnableCompleted = true;
				_shouldRenderAsset = true;
				loadContent(ThreadPreference.BACKGROUND);
            }

			@Override
			public void onInView() {
				super.onInView();
				_renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.IN_VIEW, 0));
				_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
				_loadRunnableCompleted = true;
				_shouldRenderAsset = true;
				loadContent(ThreadPreference.BACKGROUND);
			}

			@Override
			public void onFar(int subPriority, WindowLocation location) {
				super.onFar(subPriority, location);

				// In FAR, only background content keeps loading, matching getMemoryEstimate;
				// viewport types and any other type unload.
				switch(contentType) {
					case TILE_BACKGROUND:
					case OVERLAY_BACKGROUND: {
						_renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.FAR, subPriority));
						_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
						_loadRunnableCompleted = true;
						_shouldRenderAsset = true;
						loadContent(ThreadPreference.BACKGROUND);
						break;
					}
					case TILE_VIEWPORT:
					case OVERLAY_VIEWPORT: {
						_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
						_loadRunnableCompleted = true;

						_shouldRenderAsset = false;
						unloadInternal();
						break;
					}
					default: {
						_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
						_loadRunnableCompleted = true;

						_shouldRenderAsset = false;
						unloadInternal();
					}
				}
			}

			@Override
			public void onOutside() {
				super.onOutside();

				_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
				_loadRunnableCompleted = true;

				_shouldRenderAsset = false;
				unloadInternal();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
				_loadRunnableCompleted = true;

				_shouldRenderAsset = false;
				unloadInternal();
			}
        };

		// The view starts blocked; setReadyState removes the blocker only once a bitmap is fully
		// ready.
		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	@Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

	@Override
	public void onImmediateScreenEnter() {
		// Background content renders synchronously on the main thread when the screen is entered,
		// so it is ready at once; other types wait for the lifecycle callbacks.
		switch(_contentType) {
			case OVERLAY_BACKGROUND:
			case TILE_BACKGROUND:
				_shouldRenderAsset = true;
				loadContent(ThreadPreference.MAIN);
				break;
			default:
				break;
		}
	}

	@Override
	public void onImmediateScreenExit() {

	}

    /**
     * Schedules the shared runnable on the UI thread. An immediate request cancels any in-flight
     * async render and posts with no delay. A delayed request posts with 500 ms only when no run
     * is pending, so repeated scroll updates collapse into one load.
     */
    private synchronized void postLoadContent(boolean postImmediate) {
	    if (!_threadUtils.isMainThread()) throw new CalledFromWrongThreadException("Must call on main thread. Variables not protected");

	    if(postImmediate) {
		    _isBitmapRendered = false;
			_loadRunnableCompleted = false;

	        if (_future != null) {
		        _future.cancel(true);
	        }

		    _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 0, true);
	    } else if (_loadRunnableCompleted) {
		    // Delay the load unless one is already pending
		    _loadRunnableCompleted = false;
		    _isBitmapRendered = false;
		    _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 500, true);
	    }
    }

	/**
	 * @param thread the preference of which type of thread should be attached - main thread, background thread, etc
	 */
	private synchronized void loadContent(final ThreadPreference thread) {
	    if (!_threadUtils.isMainThread()) throw new CalledFromWrongThreadException("Must be called on main/ui thread");

		/*
		Skip rendering if the bitmap has already been rendered, or if the viewport is scalable
		and the scaling factor equals the anchor scaling factor.
		 */
	    if(!_isBitmapRendered && (!_renderer.isViewportScalable() || _scalingFactor != _anchorScalingFactor)) {
		    // MAIN cancels any async render and renders on this thread. Any failure, including
		    // OutOfMemoryError, resets the view, and out-of-memory also notifies the
		    // MemoryManager. Example of the guard above: scalable content at scale 2.0 with anchor
		    // 2.0 is skipped.
		    if (thread == ThreadPreference.MAIN) {
			    DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent render()", SystemClock.uptimeMillis(), hashCode());
			    if (_future != null) _future.cancel(true);
			    try {
				    DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Rendering on ui thread: %s : %d : %s  : %s", this.getClass().getSimpleName(), this.hashCode(), _contentType, _asset.uri);
				    postBitmap(_renderer.render());
			    } catch (InterruptedException e) {
				    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Interrupted while synchronously displaying poster!");
				    cancelAndReset();
			    } catch (ExecutionException e) {
				    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Exception thrown while synchronously displaying poster!");
				    cancelAndReset();
			    } catch (OutOfMemoryError error) {
				    DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s", thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
				    cancelAndReset();
				    _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
			    }
		    } else if (_future == null && _lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {
			    DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent renderAsync() %s", SystemClock.uptimeMillis(), hashCode(), _asset.uri);
			    // Captures the generation so a result delivered after cancelAndReset can be
			    // recognised and released instead of posted.
			    final int generation = _renderGeneration;
			    _future = _renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {

				    public void onFailure(Throwable t) {
					    if (t instanceof OutOfMemoryError) {
						    DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s", thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
						    _memoryManager.onOutOfMemory(AssetView.this._asset, _lifecycleDelegate.getLifecycleState());
					    } else if (!(t instanceof CancellationException)) {
						    DpsLog.w(DpsLogCategory.ARTICLE_VIEW, t, "Failed to render Asset, lifecycle state: %s, Asset: %s", _lifecycleDelegate.getLifecycleState(), _asset.uri);
					    }
					    // Cleared under the view's lock because the callback may run off the main
					    // thread. Clearing it lets the next loadContent start a new render.
					    synchronized (AssetView.this) {
						    _future = null;
					    }

				    }

				    public void onSuccess(final RefCountedBitmap bitmap) {
					    // On the main thread the result is posted directly. Otherwise it is handed
					    // to the UI thread, where it is posted only if no reset happened since the
					    // render began, and released if one did.
					    if (_threadUtils.isMainThread()) {
						    postBitmap(bitmap);
					    } else {
						    _threadUtils.postOnUiThread(new Runnable() {
							    @Override
							    public void run() {
								    if (generation == _renderGeneration) {
									    postBitmap(bitmap);
								    } else if (bitmap != null) {
									    bitmap.release();
								    }
							    }
						    }, 0, false);
					    }
				    }
			    });
		    }
	    }
    }

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		return false;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
		// Reports bytes needed per state. IN_VIEW always counts the estimate; NEAR counts it
		// except for viewport types; FAR counts it only for background types; OUTSIDE and EXIT_FAR
		// count nothing; any other state throws.
		switch(state) {
			case OUTSIDE:
			case EXIT_FAR:
				return 0;
			case IN_VIEW:
				return _memoryEstimate;
			case NEAR:
				switch (_contentType) {
					case OVERLAY_VIEWPORT:
					case TILE_VIEWPORT:
						return 0;
					default:
						return _memoryEstimate;
				}
			case FAR:
				switch (_contentType) {
					case OVERLAY_BACKGROUND:
					case TILE_BACKGROUND:
						return _memoryEstimate;
					default:
						return 0;
				}
			default:
				throw new IllegalArgumentException("Unhandled state: " + state);
		}
	}

		/**
         * @param anchorScalingFactor the anchor scale ratio
         * @param currentScalingFactor the current scale ratio used
         * @param viewport the portion of the asset currently being rendered
         * @param onScaleEnd whether the scale gesture has ended
         */
    @Override
	public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
		// Both factors are multiplied by the adjuster. Example: adjuster 1.5, anchor 2 and current
		// 3 become anchor 3 and current 4.5.
		currentScalingFactor *= _scalingFactorAdjuster;
		_anchorScalingFactor = anchorScalingFactor * _scalingFactorAdjuster;
		_scaleActive = !onScaleEnd;

        if (_renderer.isViewportScalable()) {
	        // Checked after adjusting, so a zero or negative adjuster also fails here.
	        if(currentScalingFactor <= 0) {
				throw new IllegalArgumentException("Scaling factor must be greater than 0");
			}
			// The renderer is told only when the factor actually changes.
			if(currentScalingFactor != _scalingFactor) {
				_scalingFactor = currentScalingFactor;
		        _renderer.setScalingFactor(_anchorScalingFactor, _scalingFactor);
			}

	        if (!_currentViewport.equals(viewport)) {
		        if (viewport != null) {
			        _currentViewport.set(viewport);
		        } else {
			        _currentViewport.setEmpty();
		        }
		        _renderer.setViewport(viewport);
	        }

	        // At gesture end the old bitmaps are dropped. Back at the anchor scale, the view stays
	        // blocked and loadContent would skip. Otherwise an immediate render starts if the
	        // viewport overlaps the view and the view is IN_VIEW.
	        if (onScaleEnd) {
				// Remove old bitmaps so the view is refreshed
		        cancelAndReset();

				if(_scalingFactor == _anchorScalingFactor) {
					_lifecycleDelegate.addVisibilityBlocker(this);
				} else if(isRelativeRectInViewBounds(viewport) && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
			        postLoadContent(true);
				}
	        }
        } else {
			// Non-viewport scalable content (renderers).
			_scalingFactor = currentScalingFactor;
			// Non-scalable renderers always get the anchor scale as both values, so zooming does
			// not change what they render.
			_renderer.setScalingFactor(_anchorScalingFactor, _anchorScalingFactor);
        }
    }

    /**
     * If the viewport has changed, update it and render again or reset.
     * @param viewport The viewport calculated from scroll/zoom.
     */
    @Override
    public synchronized void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
        // Proceeds when the viewport changed, and also whenever motion has stopped, even if the
        // viewport did not change.
        if (_renderer.isViewportScalable() && (!_currentViewport.equals(viewport) || !viewInMotion)) {
            if (viewport != null) {
                _currentViewport.set(viewport);
            } else {
                _currentViewport.setEmpty();
            }

	        // Only hand the viewport to the renderer when no render is pending.
	        if(_future == null) {
		        // With a render in flight, only _currentViewport is updated; postBitmap later
		        // compares it with the result's viewport and renders again if they differ.
		        _renderer.setViewport(viewport);
		        // Loads only outside a scale gesture, while IN_VIEW and with an overlapping
		        // viewport: immediately once motion stops, or delayed by 500 ms during motion.
		        // Otherwise the view is reset.
		        if(!_scaleActive && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW && isRelativeRectInViewBounds(viewport)) {
			        postLoadContent(!viewInMotion);
		        } else {
			        cancelAndReset();
		        }
	        }
        }
    }

	/**
	 * Posts a rendered bitmap to be drawn, releasing it if the asset should no longer be rendered.
	 * Must be called on the main thread.
	 */
	protected synchronized void postBitmap(RefCountedBitmap bitmap) {
		if (!_threadUtils.isMainThread()) throw new CalledFromWrongThreadException("Call this from the main thread");

		DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.postBitmap", SystemClock.uptimeMillis(), hashCode());

		// Cleared first so that even a discarded result lets a new async render start.
		_future = null;

		// Check if we should still process the bitmap
		if (!_shouldRenderAsset) {
			if (bitmap != null) {
				bitmap.release();
			}

			return;
		}

		// A null result with rendering allowed still marks the bitmap rendered without changing
		// the ready state, so loadContent skips until a reset.
		_isBitmapRendered = true;

		// Re-posting the bitmap that is already waiting only refreshes the ready state.
		if(_postedBitmap == bitmap) {
			setReadyState(IContentLifecycle.ReadyState.FULL);
			return;
		}

		if (bitmap != null) {
			if (_postedBitmap != null) {
				_postedBitmap.release();
				_postedBitmap = null;
			}

			_postedBitmap = bitmap;
			setReadyState(IContentLifecycle.ReadyState.FULL);
			UiUtils.postInvalidateWithCompatibility(this);

			// If the viewport moved since this bitmap was rendered, render again for the current viewport
			boolean viewportEmpty = _renderer.getViewport() == null || _renderer.getViewport().isEmpty();
			boolean currentViewportEmpty = (_currentViewport == null) || _currentViewport.isEmpty();
			// Threshold example: a current viewport left of 10 and a bitmap viewport left of 14
			// differ by 4, which is at least 3, so a delayed render is scheduled for the current
			// viewport; a difference of 2 is accepted.
			if (_renderer.isViewportScalable() && !viewportEmpty &&
					!currentViewportEmpty && !equalRectWithinThreshold(_currentViewport, bitmap.getViewport())) {
				_renderer.setViewport(_currentViewport);
				postLoadContent(false);
			}
		}
	}

	/**
     * Make sure rect is within bounds defined by view
     *
     * @param rect Coordinates of rect
     */
    protected boolean isRelativeRectInViewBounds(Rect rect) {
        // Tests overlap with the view's own bounds, not containment. Example: in a 100 by 100 view
        // the rect (-50, -50, 10, 10) passes because its right and bottom are above 0; a null or
        // empty rect fails.
        return (rect != null && !rect.isEmpty() && rect.right > 0 && rect.bottom > 0 &&
                rect.left < getWidth() &&
                rect.top < getHeight());
    }

	/**
	 * Bumping the generation makes any async result still queued for the UI thread release itself
	 * instead of being posted.
	 */
	private synchronized void cancelAndReset() {
		_isBitmapRendered = false;
		setReadyState(IContentLifecycle.ReadyState.NONE);
		_renderGeneration++;

        if (_future != null) {
	        _future.cancel(true);
	        _future = null;
        }

        _renderer.cancel();

		if (_postedBitmap != null) {
			_postedBitmap.release();
			_postedBitmap = null;
		}
		if (_canvasBitmap != null) {
            _canvasBitmap.release();
            _canvasBitmap = null;
            // When the view is visible, flipping visibility invalidates it so the released bitmap
            // is no longer drawn.
            setBackgroundColor(Color.TRANSPARENT);
			if(getVisibility() == View.VISIBLE) {
				setVisibility(View.INVISIBLE);
				setVisibility(View.VISIBLE);
			}
        }
	}

	private void unloadInternal() {
		cancelAndReset();
		// Unloading also tells the renderer to unload, which a plain reset does not.
		_renderer.unload();
	}

	/**
	 * Ready state and visibility blocker move together: FULL unblocks, and any other state blocks.
	 */
	private void setReadyState(IContentLifecycle.ReadyState state) {
		_lifecycleDelegate.setReadyState(state);
		if(state == IContentLifecycle.ReadyState.FULL) {
			_lifecycleDelegate.removeVisibilityBlocker(this);
		} else {
			_lifecycleDelegate.addVisibilityBlocker(this);
		}
	}

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " - " + _asset.uri;
    }

    /**
     * Rects match when left, top, width and height each differ by less than 3 pixels; right and
     * bottom are compared only through width and height.
     */
    private boolean equalRectWithinThreshold(Rect rect1, Rect rect2) {
        final int _viewportThreshold = 3;

        return (Math.abs(rect1.left - rect2.left) < _viewportThreshold
                && Math.abs(rect1.top - rect2.top) < _viewportThreshold
                && Math.abs(rect1.width() - rect2.width()) < _viewportThreshold
                && Math.abs(rect1.height() - rect2.height()) < _viewportThreshold);
    }

	@Override
	public void onDraw(Canvas c) {
        // If there is a posted bitmap, replace canvas bitmap with the posted bitmap
		if (_postedBitmap != null) {
			if (_canvasBitmap != null) {
				_canvasBitmap.release();
				_canvasBitmap = null;
			}
			_canvasBitmap = _postedBitmap;
			_postedBitmap = null;
		}

		// Check if to draw existing bitmap, if it's null, make it transparent
        if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null) {
            c.drawColor(Color.TRANSPARENT);
            DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "AssetView.onDraw() - null bitmap, clearing canvas - asset: %s", _asset.uri);

            return;
        }

		// Scalable content is drawn into the bitmap's own draw rect, and only when the bitmap was
		// rendered at the current scaling factor. A bitmap from another scale is not drawn,
		// leaving the canvas transparent until a matching render arrives.
		if (_renderer.isViewportScalable()) {
            if (_canvasBitmap.getDrawRect() == null) {
                DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "If the viewport is scalable, then the draw rect must not be null - asset: %s", _asset.uri);
                return;
            }

            if(_canvasBitmap.getScalingFactor() == _scalingFactor) {
		        c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmap.getDrawRect(), null);
                DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "AssetView.onDraw() - viewport: %s - asset: %s", _canvasBitmap.getDrawRect(), _asset.uri);
            } else {
				c.drawColor(Color.TRANSPARENT);
                DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "AssetView.onDraw() - scaling factor mismatch, clearing viewport canvas - asset: %s", _asset.uri);
            }
		} else {
			/* Renderers which are not viewport scalable are drawn to the dimensions of the view. */
			int width = this.getWidth();
			int height = this.getHeight();
			// The rect is reused on each draw rather than allocated, and the bitmap is stretched
			// to the view's current size.
			_canvasBitmapRect.set(0, 0, width, height);
			c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
            DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "AssetView.onDraw() - draw to view dimensions: %s - asset: %s", _canvasBitmapRect, _asset.uri);
		}
	}
}
