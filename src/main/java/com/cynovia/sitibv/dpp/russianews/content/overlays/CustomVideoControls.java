/*
 * Overlay of video playback controls: a play/pause toggle, a fullscreen button and a seek bar,
 * laid over a CustomVideoView. Once a video view is attached, its ready, progress and play-state
 * callbacks update the seek bar range, position and toggle icon. The play and fullscreen clicks do
 * not act on playback; they are sent out through two signals for listeners to handle. Seek-bar
 * drags do act directly: they pause the video, seek it, and resume it afterwards if it had been
 * playing. Every interaction restarts a 4-second timer that hides the overlay.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.content.overlays.CustomVideoView.OnPlayStateChangeListener;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import javax.inject.Inject;

public class CustomVideoControls extends FrameLayout implements SeekBar.OnSeekBarChangeListener,
        CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnProgressListener, CustomVideoView.OnReadyListener {

    public enum FullscreenState {
        YES, NO
    }

    @Inject
    SignalFactory _signalFactory;
    @Inject
    ViewFactory _viewFactory;

    protected CustomVideoView _videoView;

    private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
    private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal;
    private final ImageView _togglePlayButton;
    private final ImageView _fullscreenButton;
    private final SeekBar _seekBar;

    private boolean _wasPlaying;
    private int _seekToWhenReady = 0;

    public CustomVideoControls(Context context, AttributeSet attr) {
        super(context, attr);

        // Injection has to come first, because the injected factories are used on the next lines
        // and are null until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _togglePlayClickedSignal = _signalFactory.createSignal();
        _fullscreenClickedSignal = _signalFactory.createSignal();

        // The layout must be inflated into this view before the findViewById lookups below, or
        // they return null.
        _viewFactory.inflateVideoControls(getContext(), this);

        _togglePlayButton = (ImageView) dpsFindViewById(R.id.player_controls__button_toggle_play);
        _togglePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_videoView != null) {
                    // The signal carries the requested state, the opposite of the current one: a
                    // playing video dispatches PAUSED. Playback itself is left to whoever listens.
                    if (_videoView.isPlaying()) {
                        _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PAUSED);
                    } else {
                        _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PLAYING);
                    }
                    setHideTimerEnabled(true);
                }
            }
        });

        _fullscreenButton = (ImageView) dpsFindViewById(R.id.player_controls__button_fullscreen);
        _fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signal has a Void payload, so null is its only possible value.
                _fullscreenClickedSignal.dispatch(null);
                setHideTimerEnabled(true);
            }
        });

        _seekBar = (SeekBar) dpsFindViewById(R.id.player_controls__seek_bar);
        _seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * videoView must be non-null, since listeners are added to it without a check. Unregistering
     * from the previous view stops it from updating these controls.
     */
    public void setCustomVideoView(CustomVideoView videoView) {
        if (_videoView != null) {
            _videoView.removeOnReadyListener(this);
            _videoView.removeOnProgressListener(this);
            _videoView.removeOnPlayStateChangeListener(this);
        }

        _videoView = videoView;
        _videoView.addOnReadyListener(this);
        _videoView.addOnProgressListener(this);
        _videoView.addOnPlayStateChangeListener(this);
    }

    public int getSeekBarProgress() {
        return _seekBar.getProgress();
    }

    public void setSeekBarProgress(int progress) {
        // The value is kept for onReady. Before the video is ready the seek bar's max may be too
        // small and clamp the progress; for example, 5000 against a default max of 100 becomes
        // 100. onReady applies it again after setting the max to the duration.
        _seekToWhenReady = progress;
        _seekBar.setProgress(progress);
    }

    public void setHideTimerEnabled(boolean enable) {
        // While the overlay is hidden, the timer is neither started nor cancelled.
        if (getVisibility() == VISIBLE) {
            if (enable) {
                // Removing the pending hide first keeps at most one queued, so each call restarts
                // the full 4000 ms countdown.
                removeCallbacks(_hideControlsRunnable);
                postDelayed(_hideControlsRunnable, 4000);
            } else {
                removeCallbacks(_hideControlsRunnable);
            }
        }
    }

    /**
     * A null state throws. YES shows the minimize icon and NO shows the maximize icon.
     */
    void setFullscreenState(FullscreenState state) {
        if (state == null) {
            throw new IllegalArgumentException("State must be non-null!");
        }

        if (state == FullscreenState.YES) {
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video_minimize));
        } else {
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.icn_video_maximize));
        }
    }

    Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
        return _togglePlayClickedSignal;
    }

    Signal<Void> getFullscreenClickedSignal() {
        return _fullscreenClickedSignal;
    }

    public View dpsFindViewById(int id) {
        return findViewById(id);
    }

    private Runnable _hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps the overlay's layout space. After this runs, setHideTimerEnabled
            // does nothing until the view is made visible again.
            setVisibility(INVISIBLE);
        }
    };

    @Override
    public void onReady() {
        if (_videoView != null) {
            // The seek bar range becomes the video duration, so progress values use the same units
            // as seekTo and onProgress.
            _seekBar.setMax(_videoView.getDuration());
            _seekBar.setProgress(_seekToWhenReady);
        }
    }

    @Override
    public void onProgress(int progress) {
        // A programmatic update reaches onProgressChanged with fromUser false, so it does not
        // trigger another seek.
        _seekBar.setProgress(progress);
    }

    @Override
    public void onPlayStateChange(OnPlayStateChangeListener.Playing playing) {
        Resources resources = getResources();

        if (playing == OnPlayStateChangeListener.Playing.YES) {
            _togglePlayButton.setImageDrawable(resources.getDrawable(R.drawable.icn_video_pause));
        } else {
            _togglePlayButton.setImageDrawable(resources.getDrawable(R.drawable.icn_video_play));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the video; each intermediate position seeks while the finger moves.
        if ((_videoView != null) && fromUser) {
            _videoView.seekTo(_seekBar.getProgress(), true);
            setHideTimerEnabled(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            // The state is recorded before pausing so that onStopTrackingTouch resumes only a
            // video that was playing.
            if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                _wasPlaying = true;
            }
            _videoView.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            if (_wasPlaying) {
                _videoView.play();
            }
            // The flag is cleared so the next drag starts from a fresh state.
            _wasPlaying = false;
        }
    }
}
