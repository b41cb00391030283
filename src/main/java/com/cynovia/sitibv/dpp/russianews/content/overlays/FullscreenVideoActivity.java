/*
 * Plays a video overlay full screen, taking its view model from MediaPlaybackManager, which also
 * serves other views. onCreate builds the view, controls and signal handlers. Each onResume
 * prepares the video, and the view then calls onReady, which seeks to the stored position and may
 * start playback. onPause writes position and play state back to the view model without notifying
 * listeners, then unprepares the view. When the activity finishes, onDestroy sets the same values
 * again with dispatch so listeners see them. Analytics events to VideoOverlayTracker run through
 * the lifecycle, and flags guard against sending start or stop twice.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.VideoOverlayTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.AbstractContentViewModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.VideoOverlayViewModel;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.enums.Orientation;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import javax.inject.Inject;

public class FullscreenVideoActivity extends DpsActivity implements CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener
{
    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    MediaPlaybackManager _mediaManager;

    private CustomVideoView _videoView = null;
    private FullscreenCustomVideoControls _videoControls = null;

    /**
     * True until the first onReady. It lets a video that does not play in context start
     * automatically once, but not after later re-preparations.
     */
    private boolean _isFirstTimeBeingReady = true;
    /**
     * Set on every onResume and cleared when playback starts from onReady or the play button.
     * While it is set, the next play press first sends trackStart and trackVideoStart.
     */
    private boolean _needsAnalyticsStartEvent = false;
    /**
     * Set by onFinishedPlaying, so onDestroy does not send the stop events a second time.
     */
    private boolean _isStopTracked = false;

    @Inject
    ViewFactory _viewFactory;

    private VideoOverlayViewModel _videoViewModel;
    private VideoOverlayTracker _tracker;

    /**
     * Read once in the constructor. Because the field is final, later changes to the immersive
     * setting are not picked up while the activity lives.
     */
    private final boolean _immersiveModeEnabled;

    public FullscreenVideoActivity()
    {
        // Injection happens in the constructor, before any lifecycle callback, because the next
        // line needs _deviceUtils to set a final field.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _videoViewModel = _mediaManager.getFullscreenVideoOverlay();
        // The activity cannot run without an overlay handed over through MediaPlaybackManager, so
        // it fails at once.
        if(_videoViewModel == null)
        {
            throw new IllegalStateException("View model did not contain the video overlay");
        }
        // The overlay's tracker must be a VideoOverlayTracker; any other type throws
        // ClassCastException here.
        _tracker = (VideoOverlayTracker) _videoViewModel.getTracker();

        _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

        VideoOverlay model = _videoViewModel.model;

        ViewGroup view = _viewFactory.createFullscreenVideoView(this);
        setContentView(view);

        _videoView = (CustomVideoView) view.findViewById(R.id.fullscreen_custom_video_view);
        _videoView.setDataUri(model.uri);
        _videoView.addOnReadyListener(this);
        _videoView.addOnFinishedListener(this);
        _videoView.addOnErrorListener(this);
        _videoView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // A tap shows or hides the controls only when the overlay allows pausing;
                // otherwise the controls stay hidden.
                if (_videoViewModel.model.allowPause)
                    toggleControlVisibility();
            }
        });

        _videoControls = (FullscreenCustomVideoControls) view.findViewById(R.id.fullscreen_video_controls);
        _videoControls.setCustomVideoView(_videoView);
        // Controls start hidden and appear only after a tap on the video.
        _videoControls.setVisibility(View.INVISIBLE);
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
        _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

        // A stored position equal to the last finish position counts as a watched video, which is
        // reset so it plays from the start. For example, seek time 30000 with finished time 30000
        // triggers the reset.
        if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime())
        {
            _videoViewModel.reset();
        }
    }

    @Override
    public void onReady()
    {
        // Runs after every prepare, so it also runs on return from a pause.
        adjustVideoControlsPositionInImmersiveMode();
        int seekTime = _videoViewModel.getSeekTime();
        _videoView.seekTo(seekTime, true);
        _videoControls.setSeekBarProgress(seekTime);

        // Plays if the view model was playing, or on the first ready of a video that does not play
        // in context. An in-context video paused before going full screen has isPlaying false and
        // stays paused. A non-in-context video autoplays only the first time.
        if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady))
        {
            _needsAnalyticsStartEvent = false;

            // A non-in-context video counts as a new start. An in-context one continues playback
            // that began elsewhere, so it is tracked as a resume.
            if(!_videoViewModel.model.playInContext)
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            else
                _tracker.trackVideoResume(_videoView.getProgress());

            _videoView.play();
        }
        _isFirstTimeBeingReady = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        adjustVideoControlsPositionInImmersiveMode();
    }

    @Override
    public void onFinishedPlaying()
    {
        _tracker.trackVideoStop(_videoView.getProgress());
        _tracker.trackStop();
        _isStopTracked = true;

        // The finish position is stored before reset; onCreate compares the seek time against it.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        _videoViewModel.reset();
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Position and play state are read only from a prepared view; otherwise the view model
        // keeps its earlier values.
        if (_videoView.isPrepared())
        {
            _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);

            // Keep the current play state when the activity is only being recreated or closed
            if(isChangingConfigurations() || isFinishing())
                _videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, AbstractContentViewModel.DispatchChange.NO);
            else
                _videoViewModel.setPlaying(false, _videoView, AbstractContentViewModel.DispatchChange.NO);
        }

        // A pause is tracked only if the video is actually playing. unprepare always runs, and the
        // next onResume prepares again, which leads to another onReady.
        if (_videoView.getState() == CustomVideoView.State.PLAYING)
        {
            _tracker.trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }
        _videoView.unprepare();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Every resume, including one after recreation, re-arms the start event until playback
        // actually begins.
        _needsAnalyticsStartEvent = true;

        _videoView.prepare();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(isFinishing())
        {
            // Writes back the same values with DispatchChange.YES, so listeners are told the final
            // state that onPause stored silently.
            _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, AbstractContentViewModel.DispatchChange.YES);
            _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, AbstractContentViewModel.DispatchChange.YES);

            // Only a non-in-context video that did not already finish sends stop events here;
            // onFinishedPlaying sets _isStopTracked after sending its own.
            if(!_videoViewModel.model.playInContext && !_isStopTracked)
            {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }
        }
        // Runs on every destroy, including recreation, after which onCreate builds a new view.
        _videoView.close();
        // Removes the handler so the shared view model no longer refers to this destroyed
        // activity.
        _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Zero for both animation resources turns off the transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Recreates the activity when it receives a new intent while already running.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        recreate();
    }

    private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>()
    {
        @Override
        public void onDispatch(IPlayable.PlayState state)
        {
            if (state == IPlayable.PlayState.PLAYING)
            {
                if (_needsAnalyticsStartEvent)
                {
                    _needsAnalyticsStartEvent = false;
                    _tracker.trackStart(false);
                    _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
                }
                // trackVideoResume is sent on every play press, also right after the start events.
                _tracker.trackVideoResume(_videoView.getProgress());
                _videoView.play();
            }
            else if (state == IPlayable.PlayState.PAUSED)
            {
                _tracker.trackVideoPause(_videoView.getProgress());
                _videoView.pause();
            }
            else
                throw new IllegalArgumentException("Unexpected play state: " + state);
        }
    };

    private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void signal)
        {
            finish();
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>()
    {
        @Override
        public void onDispatch(Object triggerer)
        {
            // Ignores changes made by this activity's own view. A change from elsewhere that stops
            // playback closes the full-screen view.
            if (triggerer != _videoView && !_videoViewModel.isPlaying())
            {
                _videoView.close();
                finish();
            }
        }
    };

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
        // An error is handled like the end of playback: stop is tracked, the position is stored
        // and the activity finishes.
        onFinishedPlaying();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The event is dispatched first and its result returned unchanged. While the controls are
        // visible, the hide timer pauses while a finger is down and restarts when it lifts.
        boolean isConsumed = super.dispatchTouchEvent(ev);

        if (_videoControls.getVisibility() == View.VISIBLE)
        {
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                _videoControls.setHideTimerEnabled(false);
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP)
            {
                _videoControls.setHideTimerEnabled(true);
            }
        }

        return isConsumed;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Stop events are sent here only when the activity leaves the foreground for a reason
        // other than recreation or closing, such as switching apps.
        if(!isChangingConfigurations() && !isFinishing())
        {
            _tracker.trackVideoStop(_videoView.getProgress());
            _tracker.trackStop();
        }
    }

    /**
     * Toggle visibility of videoControls when tapping on the video.
     * Start timer to hide the video controls again.
     */
    private void toggleControlVisibility()
    {
        // Each tap on the video counts as a start for tracking, whether it shows or hides the
        // controls.
        _tracker.trackStart(false);

        if (_videoControls.getVisibility() == View.VISIBLE)
        {
            _videoControls.setHideTimerEnabled(false);
            _videoControls.setVisibility(View.INVISIBLE);
        }
        else
        {
            _videoControls.setVisibility(View.VISIBLE);
            _videoControls.setHideTimerEnabled(true);
        }
    }

    @SuppressLint("NewApi")
    private void adjustVideoControlsPositionInImmersiveMode()
    {
        if (_immersiveModeEnabled)
        {
            Point outPoint = new Point();
            // getRealSize includes areas that system bars cover and that immersive mode can hide,
            // so the margins below subtract the navigation bar from it.
            getWindowManager().getDefaultDisplay().getRealSize(outPoint);

            // Uses the controls' current height, so it is useful only after layout; onReady and
            // configuration changes call it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, _videoControls.getHeight());
            // On a phone not in portrait, the navigation bar width is kept free on the right.
            // Otherwise its height lifts the controls. For example, a real height of 1920,
            // controls of 120 and a bar of 144 give a top margin of 1656. With TalkBack on, no bar
            // space is reserved.
            if (Orientation.PORTRAIT != _deviceUtils.getCurrentOrientation() && !MainApplication.isTablet())
            {
                params.topMargin = outPoint.y - _videoControls.getHeight();
                params.rightMargin = _deviceUtils.isTalkbackEnabled() ? 0 : _deviceUtils.getSoftNavigationBarWidth();
            }
            else
            {
                params.topMargin = outPoint.y - _videoControls.getHeight() - (_deviceUtils.isTalkbackEnabled() ? 0 : _deviceUtils.getSoftNavigationBarHeight());
            }
            _videoControls.setLayoutParams(params);
        }
    }
}
