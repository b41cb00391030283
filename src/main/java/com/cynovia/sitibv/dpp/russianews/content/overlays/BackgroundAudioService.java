package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Foreground service that shows the notification for the manager's background audio playable. It
 * stops itself whenever there is none.
 */
public class BackgroundAudioService extends Service {

  /**
   * Notification intents use these names to target this service explicitly.
   */
  public final static String PACKAGE_NAME = MainApplication.getApplication().getPackageName();
  public final static String CLASS_NAME = BackgroundAudioService.class.getCanonicalName();

  @Inject
  MediaPlaybackManager _mediaPlaybackManager;

  @Inject
  OverlayFactory _overlayFactory;

  private RemoteViews _remoteView = null;
  private AudioPlayable _playable = null;
  private NotificationCompat.Builder _builder = null;

  @Override
  public void onCreate() {
    // Initialize dependencies
    MainApplication.getApplication().getApplicationGraph().inject(this);

    // Create remote view and notification builder
    _remoteView = _overlayFactory.getViewForAudioNotification();
    _remoteView.setImageViewResource(R.id.notification_icon, R.drawable.placeholder_logo);
    _builder = _overlayFactory.getBuilderForAudioNotification(this);
    // Pick the small icon variant for the platform version
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      _builder.setSmallIcon(R.drawable.ic_lollipop_button_play);
    }
    else {
      _builder.setSmallIcon(R.drawable.ic_button_play);
    }
    _builder.setOngoing(true);
    _builder.setContent(_remoteView);
    _builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    // Update playable
    updatePlayable();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Runs on create and on every start command. It re-reads the playable from the manager and
   * rebuilds the notification for it.
   */
  private void updatePlayable() {
    _playable = _mediaPlaybackManager.getBackgroundAudioPlayable();
    if (_playable == null) {
      DpsLog.d(DpsLogCategory.AUDIO, "Background audio playable is null. Will not display notification.");
      stopSelf();
    }
    else {
      // Update notification view
      String title = _playable.getDisplayTitle();
      _builder.setTicker(title);
      _remoteView.setTextViewText(R.id.notification_title, title);
      _remoteView.setTextViewText(R.id.notification_subtitle, _playable.getDisplaySubtext());

      // Add toggle intent
      final Intent intentToggleBackgroundAudio = new Intent("TOGGLE_BACKGROUND_AUDIO");
      // String.valueOf turns a null uri into the text "null".
      intentToggleBackgroundAudio.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
      intentToggleBackgroundAudio.setClassName(PACKAGE_NAME, CLASS_NAME);
      RemoteViews remoteActionButton = _remoteView;
      int iconRes = R.id.button_toggle;
      // Both pending intents use request code 0 with FLAG_UPDATE_CURRENT. Their different actions
      // keep them distinct, so neither replaces the other.
      remoteActionButton.setOnClickPendingIntent(iconRes, PendingIntent.getService(MainApplication.getAppContext(), 0, intentToggleBackgroundAudio, PendingIntent.FLAG_UPDATE_CURRENT));

      // Add stop intent
      final Intent intentStopBackgroundAudio = new Intent("STOP_BACKGROUND_AUDIO");
      intentStopBackgroundAudio.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
      intentStopBackgroundAudio.setClassName(PACKAGE_NAME, CLASS_NAME);
      remoteActionButton = _remoteView;
      iconRes = R.id.button_reset;
      remoteActionButton.setOnClickPendingIntent(iconRes, PendingIntent.getService(MainApplication.getAppContext(), 0, intentStopBackgroundAudio, PendingIntent.FLAG_UPDATE_CURRENT));

      // Start foreground service
      startForeground(11, _builder.build());
    }
  }

  /**
   * Only the toggle icon changes. Any other state leaves the icon as it is, and RESET stops the
   * service without reposting.
   */
  private void updatePlayState() {
    switch (_playable.getPlayDelegate().getPlayState()) {
      // Change app button to pause icon
      case PLAYING:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          _remoteView.setImageViewResource(R.id.button_toggle, R.drawable.ic_lollipop_button_pause);
        }
        else {
          _remoteView.setImageViewResource(R.id.button_toggle, R.drawable.ic_button_pause);
        }
        break;
      // Change app button to play icon
      case PAUSED:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          _remoteView.setImageViewResource(R.id.button_toggle, R.drawable.ic_lollipop_button_play);
        }
        else {
          _remoteView.setImageViewResource(R.id.button_toggle, R.drawable.ic_button_play);
        }
        break;
      // Stop background audio service since this audio has finished playing
      case RESET:
        stopSelf();
        return;
    }

    // Start foreground service
    startForeground(11, _builder.build());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart delivers a null intent
    String intentAction = intent != null ? intent.getAction() : null;

    // Update playable
    updatePlayable();

    // Do some basic checks and return before accessing playable
    if (_playable == null) {
      return START_STICKY;
    }
    IPlayable playDelegate = _playable.getPlayDelegate();

    // Toggle intent
    if ("TOGGLE_BACKGROUND_AUDIO".equals(intentAction)) {
      // States other than these three are ignored.
      switch (playDelegate.getPlayState()) {
        // Start playing the audio
        case PAUSED:
          playDelegate.play();
          break;
        // Pause the audio overlay
        case PLAYING:
          playDelegate.pause();
          break;
        // Stop background audio service when reset
        case RESET:
          stopSelf();
          break;
      }
    }
    // Start playing the current media player
    else if ("PLAY_BACKGROUND_AUDIO".equals(intentAction)) {
      playDelegate.play();
    }
    // Pause playback of the current media player
    else if ("PAUSE_BACKGROUND_AUDIO".equals(intentAction)) {
      playDelegate.pause();
    }
    // Update notification play state
    else if ("UPDATE_BACKGROUND_AUDIO_NOTIFICATION".equals(intentAction)) {
      updatePlayState();
    }
    // Stop background audio
    else if ("STOP_BACKGROUND_AUDIO".equals(intentAction)) {
      // Release current associated media player
      playDelegate.reset();

      // Clear background audio playable
      _mediaPlaybackManager.setBackgroundAudioPlayable(null);

      // Terminate foreground service
      stopSelf();
    }
    return START_STICKY;
  }

}
