package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Video view backed by one MediaPlayer, used by the video overlay and the full-screen player.
 * The player is created by prepare(), or by play() on an unprepared view, and is released by
 * unprepare() or close(); the position is kept across that, so a later prepare resumes there.
 * The player prepares without waiting for the texture; the picture is attached as soon as the
 * texture exists. All calls and callbacks run on the main thread.
 */
public class CustomVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum State {
        UNPREPARED, READY, PLAYING, PAUSED
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnFinishedListener {
        void onFinishedPlaying();
    }

    public interface OnErrorListener {
        void onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface OnPlayStateChangeListener {
        enum Playing {
            YES, NO
        }

        void onPlayStateChange(Playing playing);
    }

    /**
     * Interval in ms at which progress listeners hear the position while playing.
     */
    private static final int PROGRESS_INTERVAL = 250;

    private final List<OnReadyListener> _readyListeners = new ArrayList<>();
    private final List<OnFinishedListener> _finishedListeners = new ArrayList<>();
    private final List<OnErrorListener> _errorListeners = new ArrayList<>();
    private final List<OnProgressListener> _progressListeners = new ArrayList<>();
    private final List<OnPlayStateChangeListener> _playStateListeners = new ArrayList<>();
    /**
     * The factory keeps no state, so a private instance gives the same signals as the injected one.
     */
    private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal = new SignalFactory().createSignal();
    private final Handler _handler = new Handler(Looper.getMainLooper());

    private MediaPlayer _mediaPlayer = null;
    private Surface _surface = null;
    private Uri _dataUri = null;
    private Dimension _size = null;
    private State _state = State.UNPREPARED;
    /**
     * Set by play() before the player is ready; the player then starts once it is.
     */
    private boolean _playWhenReady = false;
    /**
     * Position in ms, applied when the player becomes ready and kept when it is released.
     */
    private int _position = 0;
    private int _duration = 0;

    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (_state == State.PLAYING) {
                dispatchProgress(getProgress());
                _handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setDataUri(Uri uri) {
        _dataUri = uri;
    }

    /**
     * The size the view asks for; a parent that sets an exact size still wins.
     */
    public void setSize(Dimension size) {
        _size = size;
        requestLayout();
    }

    public Signal<CustomVideoView> getCreatingMediaPlayerSignal() {
        return _creatingMediaPlayerSignal;
    }

    public void addOnReadyListener(OnReadyListener listener) {
        _readyListeners.add(listener);
    }

    public void removeOnReadyListener(OnReadyListener listener) {
        _readyListeners.remove(listener);
    }

    public void addOnFinishedListener(OnFinishedListener listener) {
        _finishedListeners.add(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        _errorListeners.add(listener);
    }

    public void addOnProgressListener(OnProgressListener listener) {
        _progressListeners.add(listener);
    }

    public void removeOnProgressListener(OnProgressListener listener) {
        _progressListeners.remove(listener);
    }

    public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateListeners.add(listener);
    }

    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateListeners.remove(listener);
    }

    public State getState() {
        return _state;
    }

    public boolean isPrepared() {
        return _state != State.UNPREPARED;
    }

    /**
     * True while playing, and also while a play() waits for the player to become ready.
     */
    public boolean isPlaying() {
        return _state == State.PLAYING || _playWhenReady;
    }

    public int getDuration() {
        return _duration;
    }

    public int getProgress() {
        if (isPrepared()) {
            _position = _mediaPlayer.getCurrentPosition();
        }
        return _position;
    }

    /**
     * Creates the player and starts preparing it. Does nothing without a data uri or when a player
     * already exists.
     */
    public void prepare() {
        if (_mediaPlayer != null || _dataUri == null) {
            return;
        }

        _creatingMediaPlayerSignal.dispatch(this);
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setOnPreparedListener(this);
        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnErrorListener(this);
        attachSurface();
        try {
            _mediaPlayer.setDataSource(getContext(), _dataUri);
            _mediaPlayer.prepareAsync();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.VIDEO, e, "Failed to open video %s", _dataUri);
            onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Releases the player and keeps the position. A pending play is dropped.
     */
    public void unprepare() {
        _playWhenReady = false;
        if (_mediaPlayer != null) {
            getProgress();
            boolean wasPlaying = _state == State.PLAYING;
            _state = State.UNPREPARED;
            _handler.removeCallbacks(_progressRunnable);
            _mediaPlayer.release();
            _mediaPlayer = null;
            if (wasPlaying) {
                dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
            }
        }
    }

    /**
     * Unprepares and also lets go of the surface made from the texture.
     */
    public void close() {
        unprepare();
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
    }

    /**
     * Starts playback, preparing the player first when needed.
     */
    public void play() {
        if (_state == State.READY || _state == State.PAUSED) {
            _mediaPlayer.start();
            _state = State.PLAYING;
            dispatchPlayState(OnPlayStateChangeListener.Playing.YES);
            _handler.post(_progressRunnable);
        } else if (_state == State.UNPREPARED) {
            _playWhenReady = true;
            prepare();
        }
    }

    public void pause() {
        _playWhenReady = false;
        if (_state == State.PLAYING) {
            _mediaPlayer.pause();
            _state = State.PAUSED;
            _handler.removeCallbacks(_progressRunnable);
            dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        }
    }

    /**
     * Moves to the position in ms, now or, when unprepared, once the player is ready.
     *
     * @param notifyProgress whether progress listeners hear the new position
     */
    public void seekTo(int position, boolean notifyProgress) {
        _position = position;
        if (isPrepared()) {
            _mediaPlayer.seekTo(position);
        }
        if (notifyProgress) {
            dispatchProgress(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_size != null && !_size.isNull()) {
            setMeasuredDimension(resolveSize(_size.width, widthMeasureSpec), resolveSize(_size.height, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void attachSurface() {
        if (_surface == null && getSurfaceTexture() != null) {
            _surface = new Surface(getSurfaceTexture());
        }
        if (_mediaPlayer != null && _surface != null) {
            _mediaPlayer.setSurface(_surface);
        }
    }

    private void dispatchProgress(int progress) {
        for (OnProgressListener listener : new ArrayList<>(_progressListeners)) {
            listener.onProgress(progress);
        }
    }

    private void dispatchPlayState(OnPlayStateChangeListener.Playing playing) {
        for (OnPlayStateChangeListener listener : new ArrayList<>(_playStateListeners)) {
            listener.onPlayStateChange(playing);
        }
    }

    // MediaPlayer listeners

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != _mediaPlayer) {
            return;
        }
        _state = State.READY;
        _duration = mediaPlayer.getDuration();
        if (_position > 0) {
            mediaPlayer.seekTo(_position);
        }
        for (OnReadyListener listener : new ArrayList<>(_readyListeners)) {
            listener.onReady();
        }
        // A listener may already have started or paused playback.
        if (_playWhenReady && _state == State.READY) {
            _playWhenReady = false;
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != _mediaPlayer) {
            return;
        }
        _position = mediaPlayer.getCurrentPosition();
        _state = State.PAUSED;
        _handler.removeCallbacks(_progressRunnable);
        dispatchProgress(_position);
        dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        for (OnFinishedListener listener : new ArrayList<>(_finishedListeners)) {
            listener.onFinishedPlaying();
        }
    }

    /**
     * The failed player is released before the listeners hear of it. Returns true so no completion
     * follows.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mediaPlayer != _mediaPlayer) {
            return true;
        }
        boolean wasPlaying = _state == State.PLAYING;
        // The failed player can't report its position, so the last known one is kept.
        _state = State.UNPREPARED;
        unprepare();
        if (wasPlaying) {
            dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        }
        for (OnErrorListener listener : new ArrayList<>(_errorListeners)) {
            listener.onError(mediaPlayer, what, extra);
        }
        return true;
    }

    // TextureView.SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (_mediaPlayer != null) {
            _mediaPlayer.setSurface(null);
        }
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
