/*
 * Coordinates one focus (foreground) playable and one background audio playable so they do not
 * play at the same time. Setting a non-null focus stops background audio, and setting non-null
 * background audio stops the focus; each setter also pauses and releases whatever it replaces. The
 * fragment that hosts the focus content has its paused signal hooked, so pausing it pauses and
 * releases that content. Background audio state is pushed to a background audio service and a
 * RemoteControlClient through MediaUtils. The class also receives becoming-noisy and media-button
 * broadcasts and applies them to both playables.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.AudioOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.VideoOverlayViewModel;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;
import com.cynovia.sitibv.dpp.russianews.content.overlays.AudioPlayable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * MediaPlaybackManager is responsible for managing background audio and the focused audio/video content.
 * Both of these content objects should support the IPlayable interface.
 */

@Singleton
public class MediaPlaybackManager extends BroadcastReceiver {

    @Inject
    MediaUtils _mediaUtils;
    /**
     * Static, so every instance of this class shares the same background playable, unlike the
     * per-instance fields below.
     */
    private static AudioPlayable _backgroundAudioPlayable = null;
    private IPlayableContent _foregroundPlayable = null;
    private RemoteControlClient _backgroundAudioRemoteControlClient = null;
    private CollectionFragment _fragment = null;
    private VideoOverlayViewModel _fullscreenVideoOverlay = null;
    /**
     * Acts only when the source is the current background playable, which refreshes its service
     * notification. The remote control then shows playing for PLAYING and paused for every other
     * state.
     */
    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener() {
        @Override
        public void onPlayStateChange(IPlayableContent playableContent, IPlayable.PlayState playState) {
            if (_backgroundAudioPlayable == playableContent) {
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
                if (_backgroundAudioRemoteControlClient != null) {
                    _backgroundAudioRemoteControlClient.setPlaybackState(playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    };
    /**
     * Registered only while _fragment is non-null, and removed before _fragment is cleared, so
     * _fragment is set whenever this handler runs.
     */
    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // A configuration change such as rotation leaves playback alone, and a null activity
            // skips the handler entirely.
            if (_fragment.getActivity() != null && !_fragment.getActivity().isChangingConfigurations()) {
                //Pause and release the focus content when the fragment pauses, unless only the configuration changes

                if (_foregroundPlayable != null) {
                    _foregroundPlayable.getPlayDelegate().pause();
                    _foregroundPlayable.getPlayDelegate().release();

                    // After a plain pause the released playable stays as the focus. Only when the
                    // activity is finishing is the reference dropped.
                    if (_fragment.getActivity().isFinishing()) {
                        _foregroundPlayable = null;
                    }
                }
            }
        }
    };

    @Inject
    public MediaPlaybackManager() {
        // The application can be null here. In that case the constructor skips injection and
        // relies on the adapter's injectMembers.
        Context applicationContext = MainApplication.getApplication();
        if (applicationContext != null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
    }

    /**
     * These two accessors are the only synchronized ones, so the other fields get no locking from
     * this class.
     */
    public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel overlay) {
        _fullscreenVideoOverlay = overlay;
    }

    public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
        return _fullscreenVideoOverlay;
    }

    public void setFocusContent(IPlayableContent playableContent, CollectionFragment fragment) {

        // Passing the current focus again does nothing at all, even when a different fragment is
        // passed.
        if (_foregroundPlayable != playableContent) {
            // Always releases the old focus and nulls it. Background audio is stopped only when
            // the new focus is non-null.
            stopPlayables(playableContent != null, true);
            _foregroundPlayable = playableContent;

            if (_fragment != fragment) {
                if (_fragment != null) {
                    // Detaches the pause handler from the previous fragment, so pausing that
                    // fragment can no longer release the new focus.
                    _fragment.getPausedSignal().remove(_fragmentPausedHandler);
                    _fragment = null;
                }

                if (fragment != null) {
                    //we can only have 1 fragment holding our focus content at a time
                    _fragment = fragment;
                    _fragment.getPausedSignal().add(_fragmentPausedHandler);
                }
            }
        }

    }

    /**
     * The first block runs only when the playable changes. The second block runs on every call,
     * refreshing or tearing down the remote control.
     */
    public void setBackgroundAudioPlayable(AudioPlayable playableContent) {
        if (_backgroundAudioPlayable != playableContent) {
            // Always pauses and releases the old background playable, and stops the focus only
            // when a non-null replacement arrives.
            stopPlayables(true, playableContent != null);

            if (_backgroundAudioPlayable != null) {
                // Detaches the listener from the outgoing playable before the reference is
                // replaced.
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }

            _backgroundAudioPlayable = playableContent;

            if (_backgroundAudioPlayable != null) {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Pushes the current play state at once, so the service notification reflects the
                // new playable without waiting for a state change.
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }

        // Not using an else because a new playable could be assigned as handled above
        if (_backgroundAudioPlayable != null) {
            // Registers through MediaUtils on every call with a background playable, then rewrites
            // the metadata and play state.
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
            String subtext = _backgroundAudioPlayable.getDisplaySubtext();
            // The display subtext fills the author, artist and album fields alike, and the
            // duration comes from the playable.
            RemoteControlClient.MetadataEditor metadataEditor = _backgroundAudioRemoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
                    .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, subtext)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, subtext)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, subtext)
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration());
            metadataEditor.apply();
            _backgroundAudioRemoteControlClient.setPlaybackState(_backgroundAudioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);

        } else if (_backgroundAudioRemoteControlClient != null) {
            // Clearing background audio unregisters the client and nulls it, so the next non-null
            // call registers a fresh one.
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }

    }

    /**
     * Each flag only takes effect when its playable is non-null. The background reference is left
     * set for the caller to replace, while the foreground one is nulled here.
     */
    private void stopPlayables(boolean stopBackgroundAudio, boolean stopForegroundPlayable) {
        if (_backgroundAudioPlayable != null && stopBackgroundAudio) {
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }

        if (_foregroundPlayable != null && stopForegroundPlayable) {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    public IPlayableContent getFocusContent() {
        return _foregroundPlayable;
    }

    public AudioPlayable getBackgroundAudioPlayable() {
        return _backgroundAudioPlayable;
    }

    /**
     * When focus view entities have changed we want to reset/release the foreground playable as that content is no longer
     * on screen.
     */
    public void onFocusEntityChanged() {
        // Uses reset instead of pause before releasing, and always drops the focus reference.
        if (_foregroundPlayable != null) {
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    //Handles audio-becoming-noisy broadcasts and media button events for background audio
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Read for every intent, so the extra is present only on media-button broadcasts.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            //Audio output may have changed (e.g. headphones unplugged), so pause playback

            if (_foregroundPlayable instanceof AudioPlayable) {
                // The focus is paused only when it is an AudioPlayable, so a video focus keeps
                // playing.
                IPlayable playableDelegate = _foregroundPlayable.getPlayDelegate();
                AudioOverlay audioOverlay = ((AudioPlayable) _foregroundPlayable).getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", audioOverlay.id);
                playableDelegate.pause();
            }

            if (_backgroundAudioPlayable != null) {
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }

        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // Media buttons act only on background audio and are ignored when none is set.
            if (_backgroundAudioPlayable != null) {
                String pendingCommand = null;
                // Reacting only to ACTION_UP makes each press count once, because a press also
                // sends ACTION_DOWN.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            pendingCommand = "TOGGLE_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            pendingCommand = "STOP_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            pendingCommand = "PAUSE_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            pendingCommand = "PLAY_BACKGROUND_AUDIO";
                            break;
                        default:
                            //Not supporting this keycode for background audio playback controls
                            break;
                    }

                    if (pendingCommand != null) {
                        // The chosen command string is passed to the background audio service
                        // together with the current background playable.
                        _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, pendingCommand);
                    }
                }
            }
        }
    }

}
