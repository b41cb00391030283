package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageSequenceOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Plays an image sequence using three worker threads. The prerendering thread decodes frames into
 * the circular _bitmapBuffer. The drawing thread swaps each buffered bitmap into _currBitmap at
 * the frame rate. The scrolling thread decodes the frames that swipes and flings ask for. onDraw
 * only paints _currBitmap, scaled to the view bounds.
 */
public class ImageSequenceOverlayView extends View implements HasOnDoubleTapListener, HasOnGestureListener, IOverlayView {

    @Inject
    SignalFactory _signalFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    ThreadUtils _threadUtils;

    /**
     * _bufferSize indicates how many bitmaps the _bitmapBuffer holds.
     */
    private int _bufferSize = 2;

    /**
     * _bitmapBuffer is a circular buffer which stores the bitmap decoded by _prerenderingThread and
     * used by the drawThread.
     */
    private BitmapFactory.Options[] _bitmapBuffer;

    /**
     * The bitmap currently being drawn.
     */
    BitmapFactory.Options _currBitmap = null;

    /**
     * LOCKS (All before this line must immediately release before proceeding)
     * _drawLock is used by both the _prerenderingThread and _drawingThread to signal each other
     * that more bitmap are being loaded/newly space in the _bitmapBuffer available.
     */
    private final Object _drawLock = new Object();
    /**
     * _sleepLock is used to used to temporarily put the _drawingThread to sleep.
     * By waiting on _sleepLock, the currently rendered frame can be temporarily frozen.
     */
    private final Object _sleepLock = new Object();
    /**
     * _setImageBitmapLock maintains synchronization between _drawingThread and the UI thread
     * by keeping the UI thread from rendering too many bitmaps and outpacing the drawingThread
     */
    private final Object _setImageBitmapLock = new Object();
    /**
     * True once onDraw has painted the bitmap last swapped in. The drawing thread sets it false
     * after each swap and waits for it before the next swap, so frames are not replaced before
     * they are shown.
     */
    private final AtomicBoolean _hasUIDrawBitmap = new AtomicBoolean(true);

    // DRAW THREAD VARIABLES
    /**
     * _currentBufferIndex holds the index of the last bitmap that was used by draw thread.
     */
    private int _currentBufferIndex = -1;

    /**
     * _numberOfAliveBitmaps indicates how many bitmaps exist in the bitmap buffer
     */
    private int _numberOfAliveBitmaps = 0;

    /**
     * _currentRenderIndex holds the index of the asset in _sequencePath
     * which is currently being decoded by _prerenderingThread (if it is currently running)
     * There is a different from _drawingThread's variable _currentDrawIndex.
     * -1 if the animation never started
     */
    int _currentRenderIndex = -1;

    /**
     * Wall-clock time in ms of the last invalidate. The drawing thread starts the next frame
     * _timeBetweenEachDraw ms after this.
     */
    private long _previousDrawTimeStamp = 0;

    /**
     * Milliseconds between the last two invalidates, written by invalidateViewRunnable.
     */
    private long _timeDiffFromLastFrame = 0;
    /**
     * Time between each frame (ms)
     */
    private int _timeBetweenEachDraw = 0;

    private Rect _viewRect = new Rect(0, 0, 0, 0);

    /**
     * _currentDrawIndex holds the index of the asset in _sequencePath
     * which is currently being drawn by _drawingThread.
     * There is a difference from _prerenderingThread's variable _currentRenderIndex.
     * -1 if the animation never started
     */
    private int _currentDrawIndex = -1;

    /**
     * Set when auto start happens before the view has a handler. onAttachedToWindow consumes it
     * once and starts the drawing thread then.
     */
    final AtomicBoolean _drawOnAttach = new AtomicBoolean(false);

    // PRERENDER THREAD VARIABLES
    /**
     * _availableBufferIndex holds the index that the _prerenderingThread is currently using
     * to load/decode the assets in _sequencePath into a bitmap.
     */
    private int _availableBufferIndex;

    // REGION PRIVATE
    private final float MAX_FLING_PIXEL_VELOCITY = 2500f;
    /**
     * Passed to OverScroller.setFriction before every fling.
     */
    private final float FLING_FRICTION = 0.01F;

    /**
     * Frames per horizontal pixel, computed in onDown. Example: 80 frames on a 1000 px wide view
     * gives 0.1, so a full-width swipe moves 100 frames (1.25 times the sequence).
     */
    float _framePerPixel = 0.0f;

    /**
     * Flag to make sure the user tapped during fling, not after fling.
     */
    private boolean _wasFlingingWhenTapHappened = false;

    /**
     * Frame index whose drawing counts as the end of one loop. Set by initLoop.
     */
    private int _loopEndIndex;
    /**
     * The drawing thread runs while this is non-zero. It is decremented each time _loopEndIndex is
     * drawn, so a loopCount of 0 ends the thread at once and a negative one keeps moving away from
     * zero.
     */
    private int _remainingLoopCount;

    /**
     * During a configuration change the drawing thread is left running; any other fragment pause
     * stops it.
     */
    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (!_context.getActivity().isChangingConfigurations()) {
                stopDrawingThread();
            }
        }
    };

    private final CollectionContext _context;
    private final ImageSequenceOverlay _overlay;
    private final Article _article;

    // Lifecycle
    private final OverlayLifecycleDelegate _lifecycleDelegate;

    ImageSequenceDrawingThread _drawingThread;
    ImageSequencePrerenderingThread _prerenderingThread;
    ImageSequenceScrollingThread _scrollingThread;

    // In-View Estimates
    private final int _inViewMemoryEstimate;

    private int _maxBitmapSize;

    String[] _sequencePaths;

    // If the overlay supports swipe, an OverScroller from the framework is
    // needed.
    OverScroller _scroller;

    private int _inSampleSize;

    private final OnGestureListener.SimpleOnGestureListener _gestureListener;


    public ImageSequenceOverlayView(CollectionContext context, Article article, ImageSequenceOverlay overlay, BitmapUtils bitmapUtils) {
        super(context.getActivity());

        // Must run before the lifecycle delegate is built, because that constructor receives
        // _executor and _signalFactory.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (overlay == null) {
            throw new IllegalArgumentException("Overlay is null");
        }

        _context = context;
        _overlay = overlay;
        _article = article;

        if (_overlay.contentDescriptionForAutomation != null) {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }

        // Near, far, outside, exit-far and unfocus all release the worker threads and their
        // bitmaps. onNear keeps _currentDrawIndex; the others reset it to -1.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _overlay.autoStart, _overlay.autoStartDelay, _context, _executor, _signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                DpsLog.d(DpsLogCategory.OVERLAYS, "[%s] ImageSequence InView Current:[%s/%s], reverseImageOrder[%s], framePerSecond [%s], autoPlayStopAtLast [%s], loopCount [%s]"
                        , _overlay.id, _currentDrawIndex, _sequencePaths.length
                        , _overlay.reverseImageOrder, _overlay.framesPerSecond, _overlay.autoPlayStopAtLast
                        , _overlay.loopCount);

                if (_overlay.autoStart) {
                    startPrerenderingThread();
                }
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                unloadBitmapBuffers();
                stopScrollingThread();
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                resetToInitialState();   // this will set currentDrawingindex to initial state.  No matter where the user touched and swiped, it will reset to -1
            }

            @Override
            public void onOutside() {
                super.onOutside();
                resetToInitialState();
                stopScrollingThread();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                resetToInitialState();
                stopScrollingThread();
            }

            @Override
            public void onAutoStart() {
                initLoop();
                startPrerenderingThread();

                // Without a handler the view is not attached yet, so starting the drawing thread
                // is deferred to onAttachedToWindow.
                if (getHandler() != null) {
                    startDrawingThread();
                } else {
                    _drawOnAttach.set(true);
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                resetToInitialState();
                stopScrollingThread();
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                return IContentLifecycle.ReadyState.FULL;
            }

        };

        _maxBitmapSize = getMaxBitmapSize();

        setPadding(0, 0, 0, 0);

        if (_overlay.assets != null) {
            _sequencePaths = new String[_overlay.assets.size()];

            // After reversal, index 0 is the last asset. All later index arithmetic works on this
            // reversed array.
            if (_overlay.reverseImageOrder) {
                for (int i = 0; i < _sequencePaths.length; i++) {
                    _sequencePaths[i] = _overlay.assets.get(_sequencePaths.length - 1 - i).uri.getPath();
                }
            } else {
                for (int i = 0; i < _sequencePaths.length; i++) {
                    _sequencePaths[i] = _overlay.assets.get(i).uri.getPath();
                }
            }

            // A sequence shorter than two assets gets a buffer of that size.
            if (_bufferSize > _overlay.assets.size()) {
                _bufferSize = _overlay.assets.size();
            }

            _availableBufferIndex = 0;

            // Truncated to whole ms. Example: 25 fps gives 40 ms and 30 fps gives 33 ms.
            _timeBetweenEachDraw = (int) (1000f / _overlay.framesPerSecond);

            // The first asset's size decides the sample size used for every frame.
            Dimension size = _overlay.assets.get(0).size;
            _inSampleSize = getMinimumInSampleSize(size, _maxBitmapSize);

            // At most three frames count, e.g. 3 × 8,000,000 / (2 × 2) =
            // 6,000,000 bytes.
            _inViewMemoryEstimate = Math.min(_sequencePaths.length, 3)
                    * bitmapUtils.getEstimatedBitmapSizeInBytes(size.width, size.height) / (_inSampleSize
                    * _inSampleSize);
        } else {
            // With no assets, _sequencePaths stays null.
            _inViewMemoryEstimate = 0;
        }

        // _scroller exists only with swipe enabled. Every use is behind a swipeEnabled check or
        // inside the scrolling thread, which only onDown with swipe enabled starts.
        if (_overlay.swipeEnabled) {
            _scroller = new OverScroller(context.getActivity());
        } else {
            _scroller = null;
        }

        _gestureListener = initializeGestureDetector();
        // Registered once per view so a fragment pause stops playback.
        _context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Explicitly prohibit changing the layer type.
        return false;
    }

    /**
     * Only the IN_VIEW state reports memory; every other state reports 0.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        switch (state) {
            case IN_VIEW:
                return _inViewMemoryEstimate;
        }

        return 0;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_currBitmap != null) {
            synchronized (_setImageBitmapLock) {   // to handle delay from _drawingThread
                synchronized (_currBitmap) {  // to handle delay from _scrollingThread, if does _scrollingThread still hold this bitmap
                    if (isUsableBitmap(_currBitmap)) {
                        final int width = getWidth();
                        final int height = getHeight();
                        _viewRect.set(0, 0, width, height);
                        canvas.drawBitmap(_currBitmap.inBitmap, null, _viewRect, null);    /*null src -- draw the entire bitmap view */
                    }
                }

                _hasUIDrawBitmap.set(true);  // turn this on AFTER the drawing bitmap with canvas
                _setImageBitmapLock.notify(); // wake up and continue the next decoding
            }
        }
    }

    /* Auto PLay */
    private void initLoop() {
        /* auto play - loop count */
        _remainingLoopCount = _overlay.loopCount;

        /* auto play - stop at last */
        if (_overlay.autoPlayStopAtLast) {
            // The loop ends each time the last frame is drawn.
            _loopEndIndex = _sequencePaths.length - 1;
        }
        /* auto play - reset stop at first */
        else if (_currentDrawIndex < 0) {
            // Starting from -1, the first drawn frame is 0, which counts a loop at once. The extra
            // count below makes up for that. Example: loopCount 2 becomes 3.
            _loopEndIndex = 0;

            if (_remainingLoopCount > 0) {
                _remainingLoopCount++;
            }
        }
        /* auto play - current stop at this frame */
        else {
            // Resuming from frame k, the next frame drawn is k+1, so a loop ends after a full
            // cycle back to k.
            _loopEndIndex = _currentDrawIndex;
        }
    }

    // get Number of Alive Bitmaps
    private synchronized int getNumberOfAliveBitmaps() {
        return _numberOfAliveBitmaps;
    }

    // Increment the number of alive bitmaps
    private synchronized void incrementAliveBitmaps() {
        _numberOfAliveBitmaps++;
    }

    // Decrement the number of alive bitmaps
    private synchronized void decrementAliveBitmaps() {
        _numberOfAliveBitmaps--;
    }

    // set Number Of Alive Bitmaps to zero
    private synchronized void resetNumberOfAliveBitmaps() {
        _numberOfAliveBitmaps = 0;
    }

    /**
     * Maps touch input to playback. A tap toggles playback, a double tap resets, and swipes and
     * flings pick frames through the scrolling thread.
     */
    private OnGestureListener.SimpleOnGestureListener initializeGestureDetector() {
        return new OnGestureListener.SimpleOnGestureListener() {

            /**
             * the frame index requested by the current swipe
             */
            private int frameToDraw = 0;
            private int totalPixelsScrolled = 0;
            // Swipe offsets are applied to the frame shown when the swipe began; -1 when nothing
            // was drawn.
            private int frameIndexWhenSwipeStarted = -1;

            @Override
            public boolean onDown(MotionEvent e) {
                boolean proceed = false;

                // user finger down on screen
                if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    proceed = true;

                    if (_overlay.swipeEnabled) {
                        _framePerPixel = _sequencePaths.length * 1.25f / (float) getWidth();
                        totalPixelsScrolled = 0;
                        // Later doScroll calls count pixels from this frame.
                        frameIndexWhenSwipeStarted = _currentDrawIndex;

                        _lifecycleDelegate.manuallyStart();
                        startScrollingThread();

                        /* set flag - swipe in progress */
                        _wasFlingingWhenTapHappened = _scroller.computeScrollOffset();
                        _scroller.forceFinished(true);
                    }
                }

                return proceed;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleTap();
                return false;
            }

            @Override
            public boolean onUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Consumes the tap when taps are enabled or when the touch stopped a fling.
                return _overlay.tapEnabled || _wasFlingingWhenTapHappened;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (_overlay.tapEnabled) {
                    resetToInitialState();  // reset current drawing index to the initial state
                }

                return _overlay.tapEnabled;
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scroll) {
                OnGestureListener.ScrollDescriptor sd = null;

                if (!_overlay.swipeEnabled) {
                    // no scrolling allowed
                } else {
                    sd = new OnGestureListener.ScrollDescriptor();
                    sd.delta.x = 0;
                    sd.delta.y = 0;
                    sd.consumed.x = scroll.x;
                    sd.consumed.y = scroll.y;
                }

                return sd;
            }


            @Override
            public OnGestureListener.Vector2D doScroll(final OnGestureListener.Vector2D delta, final OnGestureListener.Vector2D scroll, OnGestureListener.ScrollDescriptor descriptor) {
                // A swipe during playback stops both playback threads and rebases the swipe on the
                // frame now shown.
                if (_drawingThread != null && _drawingThread.isAlive()) {
                    stopDrawingThread();
                    stopPrerenderingThread();
                    frameIndexWhenSwipeStarted = _currentDrawIndex;
                }

                totalPixelsScrolled -= scroll.x;

                // Example: start frame 10, 0.1 frames per pixel and 55 px scrolled give frame 15.
                frameToDraw = frameIndexWhenSwipeStarted + (int) (_framePerPixel * totalPixelsScrolled);

                if (_overlay.circularViewEnabled) {
                    // Wraps any value into range, e.g. -16 with 78 frames becomes 62.
                    frameToDraw = ((frameToDraw % _sequencePaths.length) + _sequencePaths.length) % _sequencePaths.length;
                } else if (frameToDraw < 0) { //make sure the frameToDraw is within range
                    frameToDraw = 0;
                } else if (frameToDraw > _sequencePaths.length - 1) {
                    frameToDraw = _sequencePaths.length - 1;
                }

                _scrollingThread.requestFrame(frameToDraw);

                return scroll;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean success = false;

                if (_overlay.swipeEnabled) {
                    success = true;
                    // Horizontal velocity is clamped to ±2500 px/s; vertical velocity is passed
                    // through unchanged.
                    int velX = velocityX > 0 ? (int) Math.min(MAX_FLING_PIXEL_VELOCITY, velocityX) : (int) Math.max(-MAX_FLING_PIXEL_VELOCITY, velocityX);
                    int velY = (int) velocityY;

                    _scroller.setFriction(FLING_FRICTION);
                    DpsLog.i(DpsLogCategory.OVERLAYS, "[M][%s] ImageSequence onFling velocityX[%s], velocityY[%s], MAX_PIXEL_VELOCITY[%s] fling(%s) _framePerPixel[%s]", _overlay.id, velocityX, velocityY, MAX_FLING_PIXEL_VELOCITY, velX, _framePerPixel);
                    _scroller.forceFinished(true);
                    // Starting at 0,0 makes getCurrX the displacement since the fling began. The
                    // bounds are open and the overshoot is 1 px.
                    _scroller.fling(0, 0, velX, velY,
                            Integer.MIN_VALUE, Integer.MAX_VALUE,
                            Integer.MIN_VALUE, Integer.MAX_VALUE, 1, 1);

                    _scrollingThread.requestFling();
                }

                return success;
            }
        };
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    /**
     * resetToInitialState
     * <p/>
     * Will reset everything to default state for thread restarting
     * i.e. turns off all threads, resets current draw index to -1
     */
    public void resetToInitialState() {
        DpsLog.d(DpsLogCategory.OVERLAYS, "[M][%s] ImageSequence resetToInitialState [%s]", _overlay.id, _currentDrawIndex);

        unloadBitmapBuffers();

        // when reset, make sure that bitmap's memory is recycled immediately
        if (_currBitmap != null) {
            synchronized (_currBitmap) {
                if (isUsableBitmap(_currBitmap)) {
                    _currBitmap.inBitmap.recycle();
                    _currBitmap.inBitmap = null;
                }
            }
        }

        _currentDrawIndex = -1;

        invalidate();  // force repaint if the imageSquenceView is on view.
    }

    /**
     * decodeFile
     * <p/>
     * Decode filePath with options.inSampleSize
     *
     * @param filePath the path of the file of bitmap to be decoded
     * @return a BitmapFactory.Options object containing the bitmap if decoding was successful, otherwise null
     * This method reuses the given options or creates new ones if they are null.
     */
    private BitmapFactory.Options decodeFile(BitmapFactory.Options options, String filePath) {
        Bitmap bmp;

        if (options == null) {
            options = new BitmapFactory.Options();
            options.inSampleSize = _inSampleSize;
            options.inMutable = true;
        } else {
            if (options.inBitmap != null && options.inSampleSize != 1) {  // not reuse bitmap for sampling image from original to small
                options.inBitmap.recycle();
                options.inBitmap = null;
            }
        }

        // Out of memory while decoding is reported to the memory manager.
        bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            DpsLog.d(DpsLogCategory.MEMORY, "[P][%s] ImageSequence decodeFile(%s) Out of memory encountered, reporting to memory manager", _overlay.id, filePath);
            // An out-of-memory error is treated as a failed decode after it is reported.
            _memoryManager.onOutOfMemory(_overlay, _lifecycleDelegate.getLifecycleState());
        }

        if (bmp == null) {
            DpsLog.d(DpsLogCategory.OVERLAYS, "[P][%s] ImageSequence decodeFile(%s) BitmapFactory.decodeFile returned null", _overlay.id, filePath);
            options = null;
        } else {
            options.inBitmap = bmp;
        }

        return options;
    }

    /**
     * handleTap
     * If the animation is stopped when the user taps, it will start
     * If the user taps while it is animating, that animation will stop
     */
    private boolean handleTap() {
        boolean success = false;
        if (!_wasFlingingWhenTapHappened) {
            if (_overlay.tapEnabled) {
                if (_drawingThread != null && _drawingThread.isAlive()) {  // already has on-going animation
                    stopDrawingThread();
                    stopPrerenderingThread();
                } else { // no on-going animation
                    initLoop();
                    // The first frame is timed from this tap.
                    _previousDrawTimeStamp = new Date().getTime();
                    _lifecycleDelegate.manuallyStart();
                    startPrerenderingThread();
                    startDrawingThread();
                }
                success = true;
            }
        }

        return success;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    /**
     * unloadBitmapBuffers
     * stops the drawingThread and _prerenderingThread,
     * which recycles all alive bitmaps in the bitmapBuffer when it ends
     */
    private void unloadBitmapBuffers() {
        stopDrawingThread();
        stopPrerenderingThread();
    }

    /**
     * onAttachToWindow
     * called when the view is attached to the window.
     * starts the draw thread if auto start happened
     * while the view had no handler
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // compareAndSet makes one deferred auto start launch at most one drawing thread.
        if (_drawOnAttach.compareAndSet(true, false)) {
            startDrawingThread();
        }
    }

    /**
     * startPrerenderingThread()
     * <p/>
     * Start prerendering the series of images in the buffer.
     */
    void startPrerenderingThread() {
        // A thread that is still running and not exiting is reused. One that is exiting is waited
        // on: it notifies on itself at the end of run, after its buffer cleanup, and only then is
        // a replacement created.
        if (_prerenderingThread == null) {
            _prerenderingThread = new ImageSequencePrerenderingThread();
            _prerenderingThread.start();
        } else {
            synchronized (_prerenderingThread) {
                if (_prerenderingThread.isAlive()) {
                    if (!_prerenderingThread.isDone.get()) {
                        return; // There is no need to create a new Thread.
                    }
                    try {
                        _prerenderingThread.wait();
                    } catch (InterruptedException e) {
                        // There is nothing to do really.
                    }

                }
            }

            _prerenderingThread = new ImageSequencePrerenderingThread();
            _prerenderingThread.start();
        }
    }

    /**
     * stopPrerenderingThread()
     * <p/>
     * Stop the prerendering thread.
     */
    void stopPrerenderingThread() {
        // requestExit calls _drawLock.notifyAll, so it must run while _drawLock is held.
        synchronized (_drawLock) {
            if (_prerenderingThread != null && _prerenderingThread.isAlive()) {
                _prerenderingThread.requestExit();
            }
        }
    }

    /**
     * startDrawingThread()
     * <p/>
     * Starts the draw thread.
     */
    void startDrawingThread() {
        if (_drawingThread == null) {
            _drawingThread = new ImageSequenceDrawingThread();
            _drawingThread.start();
        } else {
            synchronized (_drawingThread) {
                if (_drawingThread.isAlive()) {
                    if (!_drawingThread.isDone.get()) {
                        return; // There is no need to create a new Thread.
                    }

                    try {
                        _drawingThread.wait();
                    } catch (InterruptedException e) {
                        // There is nothing to do really.
                    }
                }
            }

            _drawingThread = new ImageSequenceDrawingThread();
            _drawingThread.start();
        }
    }

    /**
     * stopDrawingThread
     * stops the drawing thread from running
     */
    void stopDrawingThread() {
        synchronized (_drawLock) {
            if (_drawingThread != null && _drawingThread.isAlive()) {
                _drawingThread.requestExit();
            }
        }

        synchronized (_setImageBitmapLock) {   // this will break drawing thread (after UI thread if draw the bitmap completed) from waiting for uthread to draw the image
            _setImageBitmapLock.notifyAll();
        }

        synchronized (_sleepLock) {   // wake up the drawing thread to prevent from doing anything
            _sleepLock.notifyAll();
        }

        _hasUIDrawBitmap.set(true);  // here set to true, make sure after the draw thread wake up, and keep running and dead (no more waiting for setting the image)
    }

    /**
     * startScrollingThread()
     * Starts the bitmap scrolling thread.
     */
    void startScrollingThread() {
        // Only one scrolling thread is created. stopScrollingThread clears the reference, so the
        // next onDown starts a fresh one.
        if (_scrollingThread == null) {
            _scrollingThread = new ImageSequenceScrollingThread();
            _scrollingThread.start();
        }
    }

    /**
     * stopScrollingThread
     * stops the bitmap scrolling thread from running
     */
    void stopScrollingThread() {
        if (_scrollingThread != null && _scrollingThread.isAlive()) {
            _scrollingThread.requestExit();

            // release thread reference
            _scrollingThread = null;
        }
    }

    /**
     * getMaxBitmapSize
     * Get the maximum size of a bitmap.
     */
    private static int getMaxBitmapSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int maxBitmapSize = Math.max(width, height);
        if (maxBitmapSize <= 1024) {
            maxBitmapSize = 1024;
        } else if (maxBitmapSize > 1024 && maxBitmapSize <= 2048) {
            maxBitmapSize = 2048;
        } else if (maxBitmapSize > 2048 && maxBitmapSize <= 4096) {
            maxBitmapSize = 4096;
        } else {
            DpsLog.e(DpsLogCategory.OVERLAYS, "ImageSequence getMaxBitmapSize NOT SUPPORTED(%d)", maxBitmapSize);
            maxBitmapSize = 4096;
        }

        DpsLog.v(DpsLogCategory.OVERLAYS, "ImageSequence getMaxBitmapSize = %d", maxBitmapSize);

        return maxBitmapSize;
    }

    /**
     * getMinimumInSampleSize()
     * <p/>
     * Get the minimum inSampleSize (a power of two) for a series of images.
     */
    private int getMinimumInSampleSize(Dimension dimensions, int maxBitmapSize) {
        int inSampleSize = 1;

        if (dimensions.width > maxBitmapSize || dimensions.height > maxBitmapSize) {
            double greatestBitmapSize;
            if (dimensions.width > dimensions.height) {
                greatestBitmapSize = dimensions.width;

                inSampleSize = (int) Math.ceil(greatestBitmapSize / maxBitmapSize);
            } else {
                greatestBitmapSize = dimensions.height;

                inSampleSize = (int) Math.ceil(greatestBitmapSize / maxBitmapSize);
            }

            double exponent = Math.ceil(Math.log(inSampleSize) / Math.log(2));
            inSampleSize = (int) Math.pow(2, exponent);
        }

        return inSampleSize;
    }

    /**
     * isUsableBitmap()
     * Check BitmapFactory.Options is usable for decoding a new bitmap into it.
     */
    private boolean isUsableBitmap(BitmapFactory.Options bmpOptions) {
        return bmpOptions != null && bmpOptions.inBitmap != null && !bmpOptions.inBitmap.isRecycled();
    }

    /**
     * getCurrentDrawnFrame()
     * <p/>
     * Get the current frame (i.e., image). Draw index will
     * return -1 if there is no drawn images.
     *
     * @return the current drawn frame, or -1 if nothing is drawn.
     */
    public int getCurrentDrawnFrame() {
        return _currentDrawIndex;
    }

    /**
     * getNumberOfFrames()
     * <p/>
     * Get the number of frames.
     *
     * @return the number of frames.
     */
    public int getNumberOfFrames() {
        return _sequencePaths.length;
    }

    /**
     * ImageSequenceDrawingThread is thread that is responsible for drawing the Bitmap onto the Canvas
     */
    class ImageSequenceDrawingThread extends Thread {

        private final AtomicBoolean isDone = new AtomicBoolean(false);

        /**
         * time stamp of when this thread was created
         */
        private final long firstLoopTimeStamp;

        /**
         * Runs on the starting thread. It resets the timing base and marks the UI as up to date,
         * so the first frame waits for neither.
         */
        ImageSequenceDrawingThread() {
            firstLoopTimeStamp = new Date().getTime();
            _previousDrawTimeStamp = firstLoopTimeStamp;
            _hasUIDrawBitmap.set(true);
        }

        @Override
        public void run() {

            DpsLog.d(DpsLogCategory.OVERLAYS, "[D][%s] ImageSequence drawingThread started", _overlay.id);

            while (!isDone.get()) {
                // Once the loops are used up the thread ends, which also stops prerendering.
                if (_remainingLoopCount != 0) {
                    while (!isDone.get() && getNumberOfAliveBitmaps() == 0) {
                        try {
                            synchronized (_drawLock) {
                                // Re-checked under the lock so a notify from the prerendering
                                // thread between the outer check and the wait is not missed.
                                if (!isDone.get() && getNumberOfAliveBitmaps() == 0) {
                                    _drawLock.notifyAll(); // wake up the pipeline (wake up prerenderingthread), resume image loading if suddenly running out of all decoded bitmaps
                                    _drawLock.wait();      // suspend it's own thread, wait for next image loading
                                }
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    /* continue with image loading */
                    if (!isDone.get()) {
                        // Check the draw interval and draw only after that interval has passed.
                        long delayTime = (_previousDrawTimeStamp + _timeBetweenEachDraw - (new Date().getTime()));

                        if (delayTime > 0) {
                            synchronized (_sleepLock) {
                                try {
                                    _sleepLock.wait(delayTime); // sleeps for specified amount of time, but the drawing thread can be notified by _sleepLock
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }
                    }

                    if (!isDone.get()) {
                        synchronized (_setImageBitmapLock) {
                            if (!_hasUIDrawBitmap.get()) {
                                try {
                                    // Bounded so playback continues when onDraw does not run, for
                                    // example while the view is not drawn.
                                    _setImageBitmapLock.wait(3000); // wait at most 3 seconds
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }

                        if (!isDone.get()) {
                            synchronized (_bitmapBuffer) { // wait for preloader to finish a job, then lock bitmap buffer while swapping its own bitmap and update alive
                                if (isDone.get()) {
                                    break;
                                }

                                // Cycles from -1 through 0, 1, 0, ... for a buffer of 2, in the
                                // same slot order the prerendering thread fills.
                                _currentBufferIndex = ++_currentBufferIndex % _bufferSize;

                                if (_currBitmap == null) {
                                    // The first frame is copied, so the buffer slot keeps its
                                    // bitmap for the next decode to reuse.
                                    _currBitmap = new BitmapFactory.Options();
                                    synchronized (_currBitmap) {
                                        _currBitmap.inSampleSize = _inSampleSize;
                                        _currBitmap.inMutable = true;
                                        _currBitmap.inBitmap = _bitmapBuffer[_currentBufferIndex].inBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }
                                } else {
                                    synchronized (_currBitmap) {
                                        if (isDone.get()) {
                                            break;
                                        }

                                        // swap the drawn bitmap with the buffered one
                                        BitmapFactory.Options temp = _currBitmap;
                                        // The bitmap just shown moves into the buffer slot, where
                                        // the prerendering thread decodes the next frame into it.
                                        _currBitmap = _bitmapBuffer[_currentBufferIndex];
                                        _bitmapBuffer[_currentBufferIndex] = temp;
                                    }
                                }

                                updateIndicesAndLoopCount();

                                // The next swap waits until onDraw sets this back to true.
                                _hasUIDrawBitmap.set(false);
                            }

                            synchronized (_drawLock) {  // wake up prerendering thread
                                _drawLock.notifyAll();
                            }

                            _threadUtils.runOnUiThread(invalidateViewRunnable);
                        }
                    }
                } else {
                    isDone.set(true);
                }
            }

            DpsLog.d(DpsLogCategory.OVERLAYS, "[D][%s] ImageSequence drawingThread thread ending.", _overlay.id);

            // Wakes startDrawingThread if it is waiting for this thread to end, then clears the
            // reference.
            synchronized (_drawingThread) {
                _drawingThread.notifyAll();
                _drawingThread = null;
            }

            // Prerendering ends with drawing, which recycles the buffered bitmaps.
            stopPrerenderingThread();
        }

        /**
         * Advance _currentDrawIndex, count down the remaining loops when
         * the loop end index is reached and release one alive bitmap.
         */
        private void updateIndicesAndLoopCount() {
            _currentDrawIndex = ++_currentDrawIndex % _sequencePaths.length;
            if (_currentDrawIndex == _loopEndIndex) {
                _remainingLoopCount--;
            }

            decrementAliveBitmaps();
        }

        /**
         * Request the Thread that it finish up and exit.
         */
        public void requestExit() {
            isDone.set(true);
            _drawLock.notifyAll();
        }
    }

    /**
     * ImageSequencePrerenderingThread is the thread the pre loads the bitmaps into the BitmapBuffer
     */
    class ImageSequencePrerenderingThread extends Thread {

        private final AtomicBoolean isDone = new AtomicBoolean(false);

        ImageSequencePrerenderingThread() {
            // The buffer is created once per view and sized by _bufferSize.
            if (_bitmapBuffer == null) {
                _bitmapBuffer = new BitmapFactory.Options[_bufferSize];
            }

            _currentRenderIndex = _currentDrawIndex;  // increment index -> preload next bitmap
        }

        @Override
        public void run() {
            DpsLog.d(DpsLogCategory.OVERLAYS, "[P][%s] ImageSequence _prerenderingThread started", _overlay.id);

            while (!isDone.get()) {
                // Check to see which need to be loaded and load those.
                while (!isDone.get() && getNumberOfAliveBitmaps() < Math.max(_bufferSize - 1, 1)) {
                    synchronized (_bitmapBuffer) {
                        if (isDone.get()) {
                            break;
                        }

                        _currentRenderIndex = ++_currentRenderIndex % _sequencePaths.length;

                        /* load the next bitmap to buffer */
                        _bitmapBuffer[_availableBufferIndex] = decodeFile(_bitmapBuffer[_availableBufferIndex], _sequencePaths[_currentRenderIndex]);

                        if (isDone.get()) {
                            break;
                        }

                        if (_bitmapBuffer[_availableBufferIndex] == null) {
                            DpsLog.d(DpsLogCategory.OVERLAYS, "[P][%s] ImageSequence decodeFile(%s) failed", _overlay.id, _sequencePaths[_currentRenderIndex]);
                            // Steps back so the same frame is retried on the next pass. The slot
                            // is now null, so the retry decodes into fresh options.
                            _currentRenderIndex = (_currentRenderIndex - 1 + _sequencePaths.length) % _sequencePaths.length;
                        } else {
                            incrementAliveBitmaps();  // successfully load to the new bitmap buffer
                            // The next decode goes into the following slot, wrapping at
                            // _bufferSize.
                            _availableBufferIndex = ++_availableBufferIndex % _bufferSize;
                        }
                    }


                    synchronized (_drawLock) {
                        _drawLock.notifyAll(); // wake up draw thread to get decoded bitmap (in case draw thread is suspended)
                    }
                } // while loop

                try {
                    synchronized (_drawLock) {
                        // only with valid stop condition (not DONE yet) and unable to load new bitmap into buffer, do the suspending with drawThread
                        if (!isDone.get() && !(getNumberOfAliveBitmaps() < _bufferSize - 1)) {
                            _drawLock.notifyAll();  // wake up drawThread in case it is waiting on _drawLock
                            _drawLock.wait(); // wait until the draw thread has used a decoded bitmap
                        }
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }

            // make sure _bitMapBuffer has been initialized
            if (_bitmapBuffer != null) {
                synchronized (_bitmapBuffer) {
                    // When the prerender thread has completed, make sure the bitmapBufer are recycled immediately.
                    for (int i = 0; i < _bufferSize; ++i) {
                        if (_bitmapBuffer[i] != null) {
                            if (isUsableBitmap(_bitmapBuffer[i])) {
                                _bitmapBuffer[i].inBitmap.recycle();
                            }
                            _bitmapBuffer[i] = null;
                        }
                    }

                    resetNumberOfAliveBitmaps();
                    _currentBufferIndex = -1;
                    _availableBufferIndex = 0;
                }
            }

            // Wakes startPrerenderingThread if it is waiting for this thread to end.
            synchronized (this) {
                notifyAll();
            }

            synchronized (_drawLock) {
                // Cleared under _drawLock, the same lock stopPrerenderingThread holds while
                // checking it.
                if (_prerenderingThread == this) {
                    _prerenderingThread = null;
                }
            }

            DpsLog.d(DpsLogCategory.OVERLAYS, "[P][%s] ImageSequence prerendering thread ending. [A:%s] [C:%s]", _overlay.id, _availableBufferIndex, _currentBufferIndex);
        }

        /**
         * Must be called with _drawLock held, because it notifies that monitor.
         */
        public void requestExit() {
            isDone.set(true);
            _drawLock.notifyAll();
        }
    }

    /**
     * ImageSequenceScrollingThread is the thread that decodes and draws the frames
     * requested by scrolling and flinging.
     */
    class ImageSequenceScrollingThread extends Thread {

        private final AtomicBoolean _isDone = new AtomicBoolean(false);

        /**
         * Set by the UI thread for each request and consumed here with compareAndSet, so each
         * request is handled once.
         */
        private final AtomicBoolean _isPendingDecode = new AtomicBoolean(false);
        private final AtomicBoolean _isFling = new AtomicBoolean(false);
        
        /**
         * Written by the UI thread in requestFrame and read by this thread when decoding.
         */
        private int _newFrameRequested = -1;

        private BitmapFactory.Options _decodingBitmap;

        ImageSequenceScrollingThread() {
            super();

            _decodingBitmap = new BitmapFactory.Options();
            _decodingBitmap.inSampleSize = _inSampleSize;
            _decodingBitmap.inMutable = true;
        }

        @Override
        public void run() {
            DpsLog.d(DpsLogCategory.OVERLAYS, "[S][%s] ImageSequence scrollingThread started", _overlay.id);

            while (!_isDone.get()) {
                // Interruptions do not end this wait; only requestExit does.
                while (!_isPendingDecode.compareAndSet(true, false)) {
                    synchronized (_isPendingDecode) {
                        try {
                            _isPendingDecode.wait(); // wait for decoding request from UI-thread
                        } catch (InterruptedException e) {
                            // keep waiting unless the thread is done
                        }
                    }

                    if (_isDone.get()) {
                        break;
                    }
                }

                try {
                    if (_isFling.get()) {
                        fling();
                    } else {
                        decodeAndDraw(_newFrameRequested);
                    }

                } catch (InterruptedException exception) {
                    break;
                }
            }

            if (_decodingBitmap != null && isUsableBitmap(_decodingBitmap)) {
                _decodingBitmap.inBitmap.recycle();
                _decodingBitmap.inBitmap = null;
            }

            DpsLog.d(DpsLogCategory.OVERLAYS, "[S][%s] ImageSequence scrollingThread ended", _overlay.id);
        }

        /**
         * Request the Thread that it finish up and exit.
         */
        public void requestExit() {
            _isDone.set(true);

            synchronized (_isPendingDecode) {
                _isPendingDecode.notifyAll();
            }
        }

        public void requestFrame(int newFrame) {
            // A repeated request for the same frame is ignored.
            if (newFrame != _newFrameRequested) {
                _newFrameRequested = newFrame;

                synchronized (_isPendingDecode) {
                    _isPendingDecode.set(true);
                    _isPendingDecode.notifyAll();
                }
            }
        }

        public void requestFling() {
            synchronized (_isPendingDecode) {
                _isFling.set(true);
                _isPendingDecode.set(true);
                _isPendingDecode.notifyAll();
            }
        }

        private void fling() throws InterruptedException {
            // Fling frames are offset from the frame shown when the fling began.
            final int frameIndexWhenFlingStarted = _currentDrawIndex; // frame shown when the fling started
            int frameToDraw;

            while (_scroller.computeScrollOffset()) {
                frameToDraw = frameIndexWhenFlingStarted + (int) (_framePerPixel * _scroller.getCurrX());

                if (_overlay.circularViewEnabled) {
                    frameToDraw = frameToDraw % _sequencePaths.length;    // eg. -16 % 78 = -16 => this situation can be handled just to put _sequencePaths.length (78-16=62)
                    if (frameToDraw < 0) {
                        frameToDraw += _sequencePaths.length;
                    }
                } else if (frameToDraw < 0) { //make sure the frameToDraw is within range in linear fling
                    frameToDraw = 0;
                } else if (frameToDraw > _sequencePaths.length - 1) {
                    frameToDraw = _sequencePaths.length - 1;
                }

                decodeAndDraw(frameToDraw);
            }

            _isFling.set(false);
        }

        private void decodeAndDraw(int frameToDraw) throws InterruptedException {
            // Negative frames and the frame already shown are skipped.
            if (frameToDraw != _currentDrawIndex && frameToDraw >= 0) { // render the image with index=frameToDraw only if it is not the current one
                // try to decode the bitmap of the requested frame
                _decodingBitmap = decodeFile(_decodingBitmap, _sequencePaths[frameToDraw]);

                if (isUsableBitmap(_decodingBitmap)) {
                    if (_currBitmap == null) {
                        _currBitmap = new BitmapFactory.Options();
                        synchronized (_currBitmap) { // hold onto after creating new _currBitmap INNER block
                            // make sure the thread hasn't been killed
                            if (_isDone.get()) {
                                throw new InterruptedException();
                            }

                            _currBitmap.inSampleSize = _inSampleSize;
                            _currBitmap.inMutable = true;
                            _currBitmap.inBitmap = _decodingBitmap.inBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }
                    } else {
                        synchronized (_currBitmap) { // just hold onto when after thread killed DONE
                            if (_isDone.get()) {
                                throw new InterruptedException();
                            }

                            BitmapFactory.Options temp = _currBitmap;
                            // The previous bitmap becomes the decode target for the next frame.
                            _currBitmap = _decodingBitmap;
                            _decodingBitmap = temp;
                        }
                    }

                    _threadUtils.runOnUiThread(invalidateViewRunnable);

                    _currentDrawIndex = frameToDraw;
                }
            }
        }
    }

    /**
     * Runs on the UI thread. It invalidates only while the current bitmap is usable, and records
     * the frame time the drawing thread's timing uses.
     */
    final private Runnable invalidateViewRunnable = new Runnable() {

        @Override
        public void run() {
            if (_currBitmap != null) {
                synchronized (_currBitmap) {
                    if (isUsableBitmap(_currBitmap)) {  /* double check for the case of thread kill during excuting _currBitmap.decodeFile */
                        invalidate();
                        _timeDiffFromLastFrame = _previousDrawTimeStamp;
                        _previousDrawTimeStamp = new Date().getTime();
                        // Example: a previous draw at 1000 ms and this one at 1040 ms gives 40.
                        _timeDiffFromLastFrame = _previousDrawTimeStamp - _timeDiffFromLastFrame;
                    }
                }
            }
        }
    };
}
