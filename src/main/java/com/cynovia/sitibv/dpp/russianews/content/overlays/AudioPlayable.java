/*
 * Plays one audio overlay of an article through an Android MediaPlayer and exposes it as playable
 * content driven by a play delegate. The delegate's play creates and asynchronously prepares the
 * player on first use, registering this object with the playback manager either as background
 * audio or as focus content of the fragment; onPrepared then restores the saved position and
 * volume and starts playback if the delegate is in the playing state. Pause, reset and release
 * share the player, prepared flag, saved position and focus flag, and must run on the main thread.
 * Overlay actions, completion and focus changes all go through the delegate, while a
 * self-reposting runnable reports progress to an optional listener.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.AudioOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PauseOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StartOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StopOverlayAction;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.content.IPlayableContent;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentPlayDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.IOverlayActionTarget;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.utils.MediaUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

public class AudioPlayable implements AudioManager.OnAudioFocusChangeListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener,
    IPlayableContent,
    IOverlayActionTarget {

  /**
   * Receives playback position and length in milliseconds, as read from the MediaPlayer, together
   * with whether audio is currently playing.
   */
  public interface ProgressListener {

    void onProgress(boolean isPlaying, int progress, int duration);

  }

  private final Article _article;
  private final CollectionFragment _fragment;
  private final AudioOverlay _audioOverlay;

  // Delegate

  private final IPlayable _playDelegate;

  // Dependencies

  private final MediaPlaybackManager _mediaPlaybackManager;
  private final MediaUtils _mediaUtils;
  private final ThreadUtils _threadUtils;
  private final AudioManager _audioManager;
  /**
   * Used only in onPrepared to shorten the progress update interval for clips with many pause
   * assets.
   */
  private final int _pauseAssetCount;

  // Media player state

  private MediaPlayer _mediaPlayer = null;
  /**
   * Position in milliseconds; saved on release so the next prepared player seeks back to it, and
   * zeroed by reset so playback restarts from the beginning.
   */
  private int _seekProgress = 0;
  /**
   * Stays 0 until the first onPrepared, so listeners see a zero duration before preparation.
   */
  private int _duration = 0;
  private boolean _hasDeviceAudioFocus = false;
  /**
   * Guards every call that needs a prepared player; it is set in onPrepared and cleared wherever
   * the player is released.
   */
  private boolean _isMediaPlayerPrepared = false;
  private ProgressListener _progressListener = null;
  /**
   * Milliseconds between progress reports while playing; onPrepared may lower it.
   */
  private int _progressUpdateInterval = 314;
  private final Runnable _progressRunnable = new Runnable() {
    @Override
    public void run() {
      // Reports once per run; it only reschedules itself while the player is playing, so reports
      // stop on pause until play or a new listener posts it again.
      if (_progressListener != null) {
        if (_mediaPlayer != null && _isMediaPlayerPrepared) {
          boolean isPlaying = false;
          // Falls back to a not-playing report with the last saved position if the player rejects
          // these queries in its current state.
          try {
            isPlaying = _mediaPlayer.isPlaying();
            _seekProgress = _mediaPlayer.getCurrentPosition();
          }
          catch (IllegalStateException e) {
          }
          _progressListener.onProgress(isPlaying, _seekProgress, _duration);

          // Continue to post runnable while player is playing
          if (isPlaying) {
            _threadUtils.postOnUiThread(_progressRunnable, _progressUpdateInterval, true);
          }
        }
        else {
          // With no player or one still preparing, the saved position and duration are reported as
          // stopped.
          _progressListener.onProgress(false, _seekProgress, _duration);
        }
      }
    }
  };

  // Methods

  public AudioPlayable(@NonNull Article article,
                       @NonNull AudioOverlay audioOverlay,
                       int pauseAssetCount,
                       @NonNull ThreadUtils threadUtils,
                       @NonNull MediaUtils mediaUtils,
                       @NonNull MediaPlaybackManager mediaPlaybackManager,
                       @NonNull CollectionFragment fragment)  {
    // Initialize dependencies
    _pauseAssetCount = pauseAssetCount;
    _threadUtils = threadUtils;
    _mediaUtils = mediaUtils;
    _audioManager = _mediaUtils.getAudioManager();
    _mediaPlaybackManager = mediaPlaybackManager;

    // Initialize audio overlay configuration
    _article = article;
    _fragment = fragment;
    _audioOverlay = audioOverlay;

    // Create play delegate
    _playDelegate = new ContentPlayDelegate(this) {

      @Override
      public boolean play() {
        // Each lifecycle method except changeVolume enforces the main thread, because the player
        // fields are shared with callbacks and the UI-thread progress runnable without
        // synchronization.
        if (!_threadUtils.isMainThread()) {
          throw new CalledFromWrongThreadException("Must call play() on main thread");
        }

        // Player work only happens when the superclass accepts the transition; otherwise play
        // reports false.
        if (super.play()) {

          // Prepare media player
          if (_mediaPlayer == null) {
            try {
              DpsLog.d(DpsLogCategory.AUDIO, "Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s", _audioOverlay.continuePlayingInBackground, _audioOverlay.id);
              // Background audio is handed to the playback manager as the background playable,
              // other audio becomes the fragment's focus content.
              if (_audioOverlay.continuePlayingInBackground) {
                _mediaPlaybackManager.setBackgroundAudioPlayable(AudioPlayable.this);
              }
              else {
                _mediaPlaybackManager.setFocusContent(AudioPlayable.this, _fragment);
              }
              _mediaPlayer = _mediaUtils.getMediaPlayer();
              _mediaPlayer.setOnCompletionListener(AudioPlayable.this);
              _mediaPlayer.setOnErrorListener(AudioPlayable.this);
              _mediaPlayer.setOnPreparedListener(AudioPlayable.this);
              _mediaPlayer.setDataSource(MainApplication.getAppContext(), _audioOverlay.uri);
              _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
              // Prepare asynchronously; playback starts in onPrepared
              _mediaPlayer.prepareAsync();
            }
            catch (Exception e) {
              DpsLog.e(DpsLogCategory.AUDIO, e, "Failed to setDataSource for overlay %s", _audioOverlay.id);
              // Release failed media player
              reset();
              release();
            }
          }
          // Audio player prepared and ready for playback
          else if (_isMediaPlayerPrepared && !_mediaPlayer.isPlaying()) {
            gainFocusAndStartPlaying();
          }
        }
        else {
          return false;
        }
        return true;
      }

      @Override
      public boolean pause() {
        if (!_threadUtils.isMainThread()) {
          throw new CalledFromWrongThreadException("Must call pause() on main thread");
        }

        // The player is paused only if actually playing; a player still preparing stays unstarted,
        // and onPrepared will not start it unless the state is PLAYING.
        if (super.pause()) {
          if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
            DpsLog.d(DpsLogCategory.AUDIO, "Pausing audio overlay: %s", _audioOverlay.id);
            _mediaPlayer.pause();
          }
        }
        else {
          return false;
        }
        return true;
      }

      @Override
      public void release() {
        if (!_threadUtils.isMainThread()) {
          throw new CalledFromWrongThreadException("Must call release() on main thread");
        }

        super.release();

        // Release the media player if one exists
        if (_mediaPlayer != null) {
          DpsLog.d(DpsLogCategory.AUDIO, "Releasing audio overlay: %s", _audioOverlay.id);

          // Indicate playback has stopped
          if (_progressListener != null) {
            // The report uses the position saved before this release, so it can lag the real
            // position by up to one update interval.
            _progressListener.onProgress(false, _seekProgress, _duration);
          }

          // Save current seek position
          _seekProgress = _mediaPlayer.getCurrentPosition();
          _mediaPlayer.release();
          _mediaPlayer = null;
          _isMediaPlayerPrepared = false;
          abandonFocus();
        }
      }

      @Override
      public boolean reset() {
        if (!_threadUtils.isMainThread()) {
          throw new CalledFromWrongThreadException("Must call reset() on main thread");
        }

        // Progress is now zero
        _seekProgress = 0;
        if (_progressListener != null) {
          _progressListener.onProgress(false, _seekProgress, _duration);
        }

        if (super.reset()) {
          DpsLog.d(DpsLogCategory.AUDIO, "Resetting audio overlay: %s", _audioOverlay.id);
          if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
            _isMediaPlayerPrepared = false;
            abandonFocus();
          }
        }
        else {
          return false;
        }
        return true;
      }

      @Override
      public boolean changeVolume(float volume) {
        if (super.changeVolume(volume)) {
          // Before preparation the volume is only held by the delegate; onPrepared applies it
          // through getVolume.
          if (_mediaPlayer != null && _isMediaPlayerPrepared) {
            _mediaPlayer.setVolume(volume, volume);
          }
        }
        else {
          return false;
        }
        return true;
      }

    };
  }

  /**
   * Setting a listener posts an immediate report; passing null stops further reports because the
   * runnable checks for a listener first.
   */
  public void setProgressListener(@Nullable ProgressListener progressListener) {
    _progressListener = progressListener;
    if (_progressListener != null) {
      _threadUtils.postOnUiThread(_progressRunnable, 0, true);
    }
  }

  // Getters and setters

  @NonNull
  public AudioOverlay getAudioOverlay() {
    return _audioOverlay;
  }

  @NonNull
  public Article getArticle() {
    return _article;
  }

  // Helpers

  private void gainFocusAndStartPlaying() {
    DpsLog.d(DpsLogCategory.AUDIO, "Gain focus and start playing audio for overlay %s", _audioOverlay.id);
    // Focus is requested for the music stream with full gain; playback and progress reports start
    // only once it is granted.
    int result = _audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      _hasDeviceAudioFocus = true;
      _mediaPlayer.start();
      if (_progressListener != null) {
        _threadUtils.postOnUiThread(_progressRunnable, 0, true);
      }
    }
    // Audio focus was not granted
    else {
      // When focus is refused, the delegate is moved to paused so its state matches the silent
      // player.
      _playDelegate.pause();
    }
  }

  private void abandonFocus() {
    // The flag ensures focus is abandoned at most once per grant, since both reset and release can
    // reach here for the same player.
    if (_hasDeviceAudioFocus) {
      _hasDeviceAudioFocus = false;
      _audioManager.abandonAudioFocus(this);
    }
  }

  @NonNull
  public String getDisplayTitle() {
    String articleTitle = _article.getTitle();
    // A null or blank title falls back to the overlay id; for example a title of "  Daily  "
    // yields "Daily", while "   " yields the trimmed id.
    if (articleTitle == null || articleTitle.trim().isEmpty()) {
      articleTitle = _audioOverlay.id;
    }
    return articleTitle.trim();
  }

  @NonNull
  public String getDisplaySubtext() {
    return "placeholder subtext";
  }

  public int getDuration() {
    return _duration;
  }

  public int getProgress() {
    return _seekProgress;
  }

  // IPlayableContent implementation

  @Override
  @NonNull
  public IPlayable getPlayDelegate() {
    return _playDelegate;
  }

  // IOverlayActionTarget implementation

  @Override
  public void executeAction(@NonNull OverlayAction overlayAction,
                            @Nullable ExecutionDelegate executionDelegate,
                            OnEventOverlayBinding.Type triggeringEvent) {

    // Start
    if (overlayAction instanceof StartOverlayAction) {
      // Other action types are ignored, and the execution delegate and triggering event are not
      // used here.
      _playDelegate.play();
    }
    // Pause
    else if (overlayAction instanceof PauseOverlayAction) {
      _playDelegate.pause();
    }
    // Stop
    else if (overlayAction instanceof StopOverlayAction) {
      // Reset runs first so the position is zeroed; release then finds the player already gone and
      // only does the superclass work.
      _playDelegate.reset();
      _playDelegate.release();
    }
  }

  // MediaPlayer.OnPreparedListener implementation

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Callbacks from a player that has since been released and replaced are ignored by comparing
    // it with the current player.
    if (mp != null && _mediaPlayer == mp) {
      DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s", _audioOverlay.id);
      // Save current duration
      _isMediaPlayerPrepared = true;
      _duration = _mediaPlayer.getDuration();
      if (_duration > 0 && _pauseAssetCount > 0) {
        // Caps the interval at a fraction of the time per pause asset; for example 60000 ms and 10
        // assets gives 60000/10/2 = 3000, so 314 stays, while 2000 ms and 5 assets gives 200.
        _progressUpdateInterval = Math.min(314, _duration / _pauseAssetCount / 2);
      }

      // Seek to current progress in case of interrupted audio playback
      _mediaPlayer.seekTo(_seekProgress);

      // Apply correct volume on start
      _mediaPlayer.setVolume(_playDelegate.getVolume(), _playDelegate.getVolume());

      // The audio may need to start playing
      switch (_playDelegate.getPlayState()) {
        case PLAYING:
          gainFocusAndStartPlaying();
          break;
      }
    }
  }

  // MediaPlayer.OnCompletionListener implementation

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (mp != null && _mediaPlayer == mp) {
      DpsLog.d(DpsLogCategory.AUDIO, "Audio play completed. Resetting overlay. %s", _audioOverlay.id);

      // Reset audio overlay
      _playDelegate.reset();
      _playDelegate.release();
    }
  }

  // MediaPlayer.OnErrorListener implementation

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    DpsLog.e(DpsLogCategory.AUDIO, "An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)", what, extra, _audioOverlay.id);
    // Return false to have onCompletion invoked
    return false;
  }

  // AudioManager.OnAudioFocusChangeListener implementation

  @Override
  public void onAudioFocusChange(int focusChange) {
    switch (focusChange) {
      // Audio focus was lost. Pause and release the audio overlay.
      case AudioManager.AUDIOFOCUS_LOSS:
        DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Resetting the audio overlay. %s", _audioOverlay.id);
        // Release keeps the saved position, so after a permanent loss a later play resumes where
        // it stopped.
        _playDelegate.pause();
        _playDelegate.release();
        break;

      // The loss of audio focus was temporary. Pause the audio overlay.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Pausing the audio overlay. %s", _audioOverlay.id);
        _playDelegate.pause();
        break;

      // The loss of audio focus was temporary and playback may continue quietly.
      // Lower the volume to 20% until focus is restored.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s", _audioOverlay.id);
        // Volume is routed through the delegate so it is remembered and applied again when a new
        // player is prepared.
        _playDelegate.changeVolume(0.2f);
        break;

      // Focus is restored.
      case AudioManager.AUDIOFOCUS_GAIN:
        DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _audioOverlay.id);
        _playDelegate.changeVolume(1.0f);
        break;

      default:
        DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _audioOverlay.id);
        break;
    }
  }

}
