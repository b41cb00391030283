/*
 * Shows one video overlay inside an article page. It plays the video in place through
 * CustomVideoView and CustomVideoControls when the model's playInContext is set, and otherwise
 * hands the shared view model to FullscreenVideoActivity. Play, pause, release and reset requests
 * go through a ContentPlayDelegate subclass; when its base accepts a change, the subclass runs the
 * matching private method on the UI thread. An OverlayLifecycleDelegate subclass calls prepare(),
 * unload() and reset as the overlay nears, enters and leaves view. The view model is kept in step
 * with other views through signals, and handlers ignore changes whose sender is this overlay's own
 * video view.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.OverlayTracker;
import com.cynovia.sitibv.dpp.russianews.analytics.VideoOverlayTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PauseOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StartOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StopOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.AbstractContentViewModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.VideoOverlayViewModel;
import com.cynovia.sitibv.dpp.russianews.content.IPlayableContent;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentPlayDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.IOverlayActionTarget;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import javax.inject.Inject;

public class VideoOverlayView extends FrameLayout implements HasOnDoubleTapListener, HasOnGestureListener, IPlayableContent, CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnReadyListener, IOverlayView, IOverlayActionTarget
{
    /**
     * These are filled by the inject call in the constructor, so they must not be used before it;
     * initView and the lifecycle delegate both depend on them.
     */
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewFactory _viewFactory;

    private final CollectionContext _context;
    private final Article _article;
    private final VideoOverlayViewModel _videoViewModel;
    private final VideoOverlayTracker _tracker;
    /**
     * Play-state changes from taps, signals, actions and lifecycle callbacks all go through this
     * delegate, so its state and the video view stay consistent.
     */
    private final ContentPlayDelegate _playDelegate;
    private final OverlayLifecycleDelegate _lifecycleDelegate;

    /**
     * This stays null unless playInContext is set, so code that touches it is mostly guarded by
     * that flag.
     */
    private CustomVideoView _videoView = null;
    private CustomVideoControls _videoControls = null;
    private View _videoContainer = null;

    /**
     * This prevents adding the same handlers twice, because prepare() runs on every onNear and
     * onInView call.
     */
    private boolean _listeningToViewModel = false;
    /**
     * This holds the ExecutionDelegate of a pending start action. It is completed with done() when
     * the video finishes, and cancelled by reset, an error, a manual play or a newer start action.
     */
    private ExecutionDelegate _currentExecutionDelegate = null;
    /**
     * A first tap starts playback, while later taps pause or toggle the controls. The flag also
     * stops onReady from seeking back to the model's time once playback has begun.
     */
    private boolean _hasPlayedSinceLastReset = false;
    /**
     * This is true only while launchFullScreenActivity runs, so release() calls made during the
     * hand-off do not track a stop.
     */
    private boolean _launchingFullScreen = false;
    /**
     * The posted start-action runnable sets this just before play(). play() reads and clears it,
     * so a play caused by a start action keeps _currentExecutionDelegate and does not cancel it.
     */
    private boolean _startActionPlayPending = false;

    public VideoOverlayView(CollectionContext context, Article article, VideoOverlayViewModel videoViewModel, SignalFactory signalFactory)
    {
        super(context.getActivity());

        _context = context;
        _article = article;
        _videoViewModel = videoViewModel;

        // Injection has to come before initView, which uses _viewFactory, and before the lifecycle
        // delegate, which receives _executor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // The cast throws ClassCastException if the view model's tracker is not a
        // VideoOverlayTracker.
        _tracker = (VideoOverlayTracker) _videoViewModel.getTracker();

        initView();

        if (_videoViewModel.model.contentDescriptionForAutomation != null) {
            setContentDescription(_videoViewModel.model.contentDescriptionForAutomation);
        }

        _playDelegate = new ContentPlayDelegate(this)
        {
            @Override
            public boolean play() {
                // When not playing in context, the UI play still runs even if the base delegate
                // rejected the change, so each request can launch the fullscreen activity again.
                if (super.play() || !_videoViewModel.model.playInContext) {
                    // The private methods touch views, so they are run on the UI thread through
                    // _threadUtils.
                    _threadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoOverlayView.this.play();
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public boolean pause() {
                if (super.pause()) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoOverlayView.this.pause();
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public void release() {
                // Unlike the other overrides, release always forwards to the view, whatever the
                // base does.
                super.release();
                _threadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        VideoOverlayView.this.release();
                    }
                });
            }

            @Override
            public boolean reset() {
                if (super.reset()) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoOverlayView.this.reset();
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public boolean changeVolume(float newVolume)
            {
                // Volume changes only update the base delegate; the video view is not told.
                return super.changeVolume(newVolume);
            }
        };

        // autoStart and autoStartDelay come from the model, and _executor is already injected at
        // this point.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _context.getOverlayBindingActionService(), videoViewModel.model.autoStart, videoViewModel.model.autoStartDelay, context, _executor, signalFactory) {
            @Override
            public void onNear(int distance, WindowLocation windowLocation) {
                super.onNear(distance, windowLocation);
                // Starting to follow the view model's signals while only near means the seek
                // position and play state are in step before the overlay becomes visible.
                prepare();
            }

            @Override
            public void onInView() {
                super.onInView();

                // _prevState and _state belong to the base delegate, so the view is tracked only
                // on a real state change and not on repeated onInView calls.
                if (_prevState != _state) {
                    _tracker.trackView();
                }
                prepare();
            }

            @Override
            public void onAutoStart() {
                // The auto start is tracked with true; if the overlay is in view, the private
                // play() then also calls trackStart(false).
                _tracker.trackStart(true);
                getPlayDelegate().play();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                unload();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // The reset runs before unload, so stop tracking can still read progress from the
                // live video view before it is closed.
                _playDelegate.reset();
                unload();
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                // The overlay always reports FULL readiness.
                return IContentLifecycle.ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(final Object blocker) {
                // Visibility blockers are refused while the video is playing.
                if (_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING) {
                    return false;
                }
                return super.addVisibilityBlocker(blocker);
            }
        };

        // If the shared view model already says the video is playing, playback starts here, but
        // the private play() acts only when the lifecycle state is IN_VIEW.
        if (_videoViewModel.isPlaying()) {
            _playDelegate.play();
        }
    }

    private void initView()
    {
        // Without bounds the method returns before inflating, so _videoControls, _videoView and
        // _videoContainer remain null.
        if (_videoViewModel.model.bounds == null) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
            return;
        }

        // The overlay's layout size is exactly the model bounds' width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                _videoViewModel.model.bounds.width(),
                _videoViewModel.model.bounds.height());

        setLayoutParams(lp);

        _viewFactory.inflateVideoOverlayView(getContext(), this);

        // The controls are looked up in both modes, but they are only wired to a video view when
        // playing in context.
        _videoControls = (CustomVideoControls) dpsFindViewById(R.id.video_overlay_controls);

        if (_videoViewModel.model.playInContext) {
            _videoView = (CustomVideoView) dpsFindViewById(R.id.video_overlay_video_view);
            _videoView.setDataUri(_videoViewModel.model.uri);

            _videoView.addOnFinishedListener(this);
            _videoView.addOnReadyListener(this);
            _videoView.addOnErrorListener(this);
            _videoView.addOnPlayStateChangeListener(this);
            _videoView.setSize(new Dimension(_videoViewModel.model.bounds.width(), _videoViewModel.model.bounds.height()));

            _videoControls.setCustomVideoView(_videoView);
            _videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
            _videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);

            // Creating a media player makes this overlay the media manager's focus content;
            // launchFullScreenActivity clears that focus with nulls.
            _videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
        }

        _videoContainer = dpsFindViewById(R.id.video_container);
        // Both stay hidden until playVideo shows the container; the controls are only shown later
        // by a tap when showControlsByDefault is set.
        _videoContainer.setVisibility(INVISIBLE);
        _videoControls.setVisibility(INVISIBLE);
    }

    public View dpsFindViewById(int id) {
        return findViewById(id);
    }

    private void prepare()
    {
        // Adding the handlers is idempotent because of _listeningToViewModel; unload() removes
        // them and clears the flag.
        if (_videoViewModel.model.playInContext && !_listeningToViewModel) {
            _videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);
            _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
            _listeningToViewModel = true;
        }
    }

    public void unload()
    {
        if (_videoViewModel.model.playInContext) {
            // Closing the video view comes before detaching, and _hasPlayedSinceLastReset is left
            // as it is.
            _videoView.close();

            if (_listeningToViewModel) {
                _videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
                _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
                _listeningToViewModel = false;
            }
        }
    }

    /*
     * IPlayableContent Implementation
     */

    @Override
    public View getView()
    {
        return this;
    }

    @Override public boolean setLayerType(int layerType)
    {
        // Returning false means no layer type is applied to this view.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        return 0;
    }

    private void play()
    {
        // The flag is cleared even when the lifecycle check below fails, so a dropped request
        // cannot leak into a later play.
        boolean fromStartAction = _startActionPlayPending;
        _startActionPlayPending = false;
        if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
            _tracker.trackStart(false);
            // A manual play cancels a pending start action. For example, a start action sets the
            // flag to true and keeps its delegate, while a tap arrives with the flag false and
            // cancels it.
            if (_currentExecutionDelegate != null && !fromStartAction) {
                _currentExecutionDelegate.cancel();
                _currentExecutionDelegate = null;
            }

            _hasPlayedSinceLastReset = true;
            _lifecycleDelegate.manuallyStart();

            if (_videoViewModel.model.playInContext) {
                playVideo();
            }
            else {
                launchFullScreenActivity();
            }
        }
    }

    private void launchFullScreenActivity()
    {
        // Whether the fullscreen player should autoplay is worked out case by case. When playing
        // in context and the view is prepared, it follows whether the state is PLAYING. When
        // playing in context but unprepared, it keeps the model's isPlaying(). Otherwise it is
        // always true.
        boolean autoplayFullscreenVideo = _videoViewModel.isPlaying();

        // see if the video should be playing in full screen
        if (_videoViewModel.model.playInContext) {
            if (_videoView.isPrepared()) {
                autoplayFullscreenVideo = _videoView.getState() == CustomVideoView.State.PLAYING;
            }
            _videoView.pause();
        }
        else {
            autoplayFullscreenVideo = true;
        }

        // start the full screen activity, and tell it where to find the model
        _launchingFullScreen = true;
        _mediaManager.setFocusContent(null, null);
        // DispatchChange.NO writes the values without firing the model's signals, so this
        // overlay's own handlers do not react to the hand-off.
        _videoViewModel.setPlaying(autoplayFullscreenVideo, _videoView, AbstractContentViewModel.DispatchChange.NO);
        // The seek bar's progress becomes the model's seek time, which carries the current
        // position into the fullscreen view.
        _videoViewModel.setSeekTime(_videoControls.getSeekBarProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);
        _mediaManager.setFullscreenVideoOverlay(_videoViewModel);

        Activity activity = MainApplication.getCurrentActivity();
        Intent launchIntent = new Intent(activity, FullscreenVideoActivity.class);
        // With REORDER_TO_FRONT, an existing FullscreenVideoActivity in the task is brought
        // forward instead of stacking a second one.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(launchIntent);
        // The flag is cleared as soon as startActivity returns, so only release() calls that run
        // during this method see it as true.
        _launchingFullScreen = false;
    }

    private void playVideo()
    {
        _videoContainer.setVisibility(VISIBLE);

        // Tracking depends on the state. UNPREPARED tracks nothing here, and onReady tracks the
        // start later. PAUSED counts as a resume. Any other state counts as a new start with
        // duration and progress.
        if (_videoView.getState() != CustomVideoView.State.UNPREPARED) {
            if (_videoView.getState() == CustomVideoView.State.PAUSED) {
                _tracker.trackVideoResume(_videoView.getProgress());
            }
            else {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            }
        }
        _videoView.play();
    }

    private void pause()
    {
        if (_videoViewModel.model.playInContext) {
            _videoView.pause();
        }
        // Only the in-context view is paused, but the model is always marked not playing with
        // DispatchChange.YES, so other listeners follow.
        _videoViewModel.setPlaying(false, _videoView, AbstractContentViewModel.DispatchChange.YES);
    }

    private void release()
    {
        if (_videoViewModel.model.playInContext) {
            // No stop is tracked for an unprepared video, or while handing off to fullscreen,
            // where playback continues.
            if (_videoView.getState() != CustomVideoView.State.UNPREPARED && !_launchingFullScreen) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }
            _videoView.unprepare();

        }
    }

    private void reset()
    {
        // A reset cancels any pending start action and not done(); onFinishedPlaying completes it
        // before it could reach this point.
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        _hasPlayedSinceLastReset = false;

        if (_videoViewModel.model.playInContext) {
            // A stop is tracked only if the video was actually PLAYING, so resetting a paused
            // video records nothing.
            if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }

            _videoView.pause();
            _videoView.seekTo(0, false);
            _videoControls.setVisibility(INVISIBLE);
            _videoContainer.setVisibility(INVISIBLE);
        }

        // The view model is reset in both modes, including when not playing in context.
        _videoViewModel.reset();
    }

    @Override
    public void onFinishedPlaying()
    {
        if (_videoViewModel.model.playInContext) {
            _tracker.trackVideoStop(_videoView.getProgress());
            _tracker.trackStop();
        }

        // The final progress is recorded as the finished seek time. The toggle and seek handlers
        // compare against it to tell that the video has ended.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());

        // A finished video completes the pending start action with done(), before the reset
        // below could cancel it. Other paths cancel() it.
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.done();
            _currentExecutionDelegate = null;
        }

        // With hideWhenFinishedPlaying, reset() rewinds and hides the container; otherwise the
        // video is only paused where it stopped.
        if (_videoViewModel.model.hideWhenFinishedPlaying) {
            _playDelegate.reset();
        }
        else {
            _playDelegate.pause();
        }
    }

    /*
     * IOverlayView Implementation
     */

    @Override
    public VideoOverlay getData()
    {
        return _videoViewModel.model;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }

    /*
     * CustomVideoView.OnReadyListener Implementation
     */

    @Override
    public void onReady()
    {
        // This covers the UNPREPARED case that playVideo skips: a start is tracked once the view
        // is READY and already playing.
        if (_videoViewModel.model.playInContext && _videoView.getState() == CustomVideoView.State.READY && _videoView.isPlaying()) {
            _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }

        // Before any play since the last reset, the view adopts the model's position. For example,
        // model 12000 and view 0 leads to seekTo(12000, true). After a play, the view's own
        // position is kept.
        if (!_hasPlayedSinceLastReset && _videoViewModel.getSeekTime() != _videoView.getProgress()) {
            _videoView.seekTo(_videoViewModel.getSeekTime(), true);
        }
    }

    /*
     * CustomVideoView.OnErrorListener Implementation
     */

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        // The pending start action is cancelled before pausing, so it is never completed with
        // done() after an error.
        DpsLog.e(DpsLogCategory.VIDEO, "An error occurred rendering video overlay (what=%d, extra=%d) (id = %s)", what, extra, _videoViewModel.model.id);
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }
        // unload() and the rewind to 0 happen only when the delegate accepts the pause.
        if (_playDelegate.pause()) {
            unload();
            _videoView.seekTo(0, false);
        }
    }

    /*
     * CustomVideoView.OnPlayStateChangeListener Implementation
     */

    @Override
    public void onPlayStateChange(Playing playing) {
        // Play-state changes made on the video view itself are mirrored into the delegate, so its
        // state follows the view.
        if (_videoViewModel.model.playInContext) {
            if (playing == Playing.NO) {
                _playDelegate.pause();
                // A pause is tracked only if the view still reports PLAYING at this point.
                if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                    _tracker.trackVideoPause(_videoView.getProgress());
                }
            }
            else {
                _playDelegate.play();
                _tracker.trackVideoResume(_videoView.getProgress());
            }
        }
    }

    /*
     * IOverlayActionTarget Implementation
     */

    @Override
    public void executeAction(OverlayAction action, final ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type type) {
        // A start action keeps its delegate until playback finishes, fails, is reset or is
        // replaced. Pause and stop call done() at once, even though their posted work runs later.
        // Other action types get neither done() nor cancel().
        if (action instanceof StartOverlayAction) {
            // Already playing in place: a start action has nothing to do, so it is done at once.
            if (_videoViewModel.model.playInContext && _videoView.isPlaying()) {
                executionDelegate.done();
                return;
            }
            // A newer start action cancels the older pending one before taking its place.
            if (_currentExecutionDelegate != null) {
                _currentExecutionDelegate.cancel();
            }
            _currentExecutionDelegate = executionDelegate;
            // The work is posted to the view's message queue, and the flag is set inside the
            // runnable just before play so that play() sees it.
            post(new Runnable() {
                public void run() {
                    _startActionPlayPending = true;
                    // If the delegate rejects the play, the flag is cleared so a later manual play
                    // is not taken for this start action.
                    if (!_playDelegate.play()) {
                        _startActionPlayPending = false;
                    }
                }
            });
        }
        else if (action instanceof PauseOverlayAction) {
            post(new Runnable() {
                public void run() {
                    _playDelegate.pause();
                }
            });
            executionDelegate.done();
        }
        else if (action instanceof StopOverlayAction) {
            post(new Runnable() {
                public void run() {
                    _playDelegate.reset();
                }
            });
            executionDelegate.done();
        }
    }

    /*
     * HasOnGestureListener Implementation
     */

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }

    /*
     * HasOnDoubleTapListener Implementation
     */

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        return _gestureListener;
    }

    public OverlayTracker getTracker() 
    {
        return _tracker;
    }

    @Override
    public OverlayLifecycleDelegate getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public IPlayable getPlayDelegate()
    {
        return _playDelegate;
    }

    /*
     * Signal Handlers
     */

    private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler = new Signal.Handler<IPlayable.PlayState>()
    {
        // PLAYING plays, first rewinding to 0 when progress equals the finished seek time; PAUSED
        // pauses; any other state throws IllegalArgumentException.
        @Override
        public void onDispatch(IPlayable.PlayState playState) {
            if (playState == IPlayable.PlayState.PLAYING) {
                if (_videoView.getProgress() == _videoViewModel.getFinishedSeekTime()) {
                    // if the video is finished restart from beginning
                    _videoView.seekTo(0, true);
                }
                _playDelegate.play();
            }
            else if (playState == IPlayable.PlayState.PAUSED) {
                _playDelegate.pause();
            }
            else {
                throw new IllegalArgumentException("Unexpected play state: " + playState);
            }
        }
    };

    private final Signal.Handler<Void> _fullScreenClickedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void v) {
            // Only playInContext overlays subscribe this handler, so the hand-off always reads a
            // live _videoView.
            launchFullScreenActivity();
        }
    };

    private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler = new Signal.Handler<CustomVideoView>()
    {
        @Override
        public void onDispatch(CustomVideoView customVideoView)
        {
            // The current fragment is passed along with this overlay when claiming media focus.
            _mediaManager.setFocusContent(VideoOverlayView.this, _context.getFragment());
        }
    };

    private final Signal.Handler<CustomVideoView> _seekChangedHandler = new Signal.Handler<CustomVideoView>()
    {
        @Override
        public void onDispatch(CustomVideoView sender)
        {
            // ignore changes made by this overlay's own video view
            if (sender != _videoView) {
                // With hideWhenFinishedPlaying, a seek time equal to the finished time is taken as
                // the end of the video, and the overlay resets instead of seeking.
                if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime() && _videoViewModel.model.hideWhenFinishedPlaying)
                {
                    // the video has finished playing
                    _playDelegate.reset();
                } else {
                    // Another view's seek is applied to both the video and the seek bar; for
                    // example, a model seek time of 30000 moves both to 30000.
                    int newSeekTime = _videoViewModel.getSeekTime();
                    _videoView.seekTo(newSeekTime, true);
                    _videoControls.setSeekBarProgress(newSeekTime);
                }
            }
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>()
    {
        @Override
        public void onDispatch(Object sender)
        {
            // ignore changes made by this overlay's own video view
            if (sender != _videoView) {
                // The model's playing state is followed only when playing in context; in every
                // other case this pauses.
                if (_videoViewModel.isPlaying() && _videoViewModel.model.playInContext) {
                    _playDelegate.play();
                }
                else {
                    _playDelegate.pause();
                }
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e) {
            // prevent the video controls from auto hiding while user is touching the video
            if (_videoControls.getVisibility() == VISIBLE) {
                // The hide timer is off while a finger is down, and onUp turns it back on if the
                // controls are still visible.
                _videoControls.setHideTimerEnabled(false);
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (_videoControls.getVisibility() == VISIBLE) {
                _videoControls.setHideTimerEnabled(true);
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // What a tap does depends on the settings. An in-context autoStart video with
            // allowPause off ignores taps. Not playing in context always plays. In context but not
            // yet played plays. After playing, controls hidden by default toggles play and pause,
            // and controls shown by default toggles their visibility.
            boolean consume = false;
            if (!_videoViewModel.model.allowPause) {
                if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                    return false;
                }
                // Only a warning is logged here, and the tap is then handled as if pausing were
                // allowed.
                DpsLog.w(DpsLogCategory.VIDEO, "video properties invalid: allowPause == false preconditions not met");
            }

            if (_videoViewModel.model.playInContext) {
                if (_hasPlayedSinceLastReset) {
                    if (!_videoViewModel.model.allowPause) {
                        if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                            return false;
                        }
                        DpsLog.w(DpsLogCategory.VIDEO, "Video authoring is incorrect: video does not support allowPause == false");
                    }

                    if (_videoViewModel.model.showControlsByDefault == false) {
                        consume = true;
                        if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                            _playDelegate.pause();
                        }
                        else {
                            _playDelegate.play();
                        }
                    }
                    else {
                        // track whenever controls show/hide
                        consume = true;
                        // A start is tracked each time the controls are toggled, whether they are
                        // being shown or hidden.
                        _tracker.trackStart(false);
                        _videoControls.setVisibility(_videoControls.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                        if (_videoControls.getVisibility() == VISIBLE) {
                            // The auto-hide timer starts only when the controls have just become
                            // visible.
                            _videoControls.setHideTimerEnabled(true);
                        }
                    }
                }
                else {
                    consume = true;
                    _playDelegate.play();
                }
            }
            else {
                // not played in context, so just play
                consume = true;
                _playDelegate.play();
            }
            return consume;
        }
    };

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible)
    {
        // on API 16 the playing video may freeze when the system UI goes fullscreen, so force a redraw
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && _videoView != null &&
                _videoView.isPlaying() && (visible & SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            // The runnable reads _videoView again when it runs 400 ms later and invalidates it.
            this.postDelayed(new Runnable() {
                public void run() {
                    DpsLog.d(DpsLogCategory.ACTIVITY, "Invalidating video to prevent freezing.");
                    _videoView.invalidate();
                }
            }, 400);
        }
    }
}
