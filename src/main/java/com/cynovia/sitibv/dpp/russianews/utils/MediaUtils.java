package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.content.overlays.AudioPlayable;
import com.cynovia.sitibv.dpp.russianews.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is the Wrapper class for media utility functions. the mediaUtil provide a facade
 * class to make the code more testable and readable. It is used in some of the media classes in
 * the package: com.cynovia.sitibv.dpp.russianews.content.overlays.*
 * 
 */
@Singleton
public class MediaUtils
{
	private final AudioManager _audioManager;

	@Inject
	public MediaUtils()
	{
		// Fetched once from the application context, which must be available when this is
		// constructed.
		_audioManager = (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * This method allows the user to specify the component that will receive media button intents.
	 * The system will handle the audio focus for the listener.
	 * 
	 * @param mediaBtnEventListener
	 *            the receiver you want to listen to media button events
	 */
	public void registerMediaButtonEventReceiver(final BroadcastReceiver mediaBtnEventListener)
	{
		// create the component name to listen to this receiver
		final ComponentName receiver = new ComponentName(MainApplication.getAppContext().getPackageName(), mediaBtnEventListener.getClass().getName());
		// Only the receiver's class is registered, not this instance. The system delivers media
		// button intents to that class as a declared receiver.
		_audioManager.registerMediaButtonEventReceiver(receiver);
	}

	/**
	 * Register a remote control client for display on the lockscreen. The audio manager will use the BroadcastReceiver to listen to media
	 * button events
	 * 
	 * @param mediaBtnEventListener
	 *            the media button event receiver
	 * @return the remote control client which has become registered
	 */
	public RemoteControlClient registerRemoteControlClient(final BroadcastReceiver mediaBtnEventListener)
	{
		// Register the media button listener ComponentName
		registerMediaButtonEventReceiver(mediaBtnEventListener);
		// make the intent to register media control buttons
		// this event receiver will be called by the audio manager
		final ComponentName remoteControlResponder = new ComponentName(MainApplication.getAppContext().getPackageName(), mediaBtnEventListener
				.getClass().getName());
		final Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonIntent.setComponent(remoteControlResponder);
		// Request code 0 with the same component matches an earlier PendingIntent, so repeated
		// calls reuse it.
		final PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, buttonIntent, 0);
		final RemoteControlClient mRemoteControl = new RemoteControlClient(buttonPendingIntent);
		// unregisterRemoteControlClient does not undo the media button registration made above.
		_audioManager.registerRemoteControlClient(mRemoteControl);

		// Flags for the media transport controls that this client currently supports.
		mRemoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
		return mRemoteControl;
	}

	/**
	 * Unregister a remote control client for display on the lockscreen
	 * 
	 * @param remoteControlClient
	 *            the remote control client which has become registered.
	 *            Returned by {@link #registerRemoteControlClient(BroadcastReceiver)}
	 */
	public void unregisterRemoteControlClient(final RemoteControlClient remoteControlClient)
	{
		_audioManager.unregisterRemoteControlClient(remoteControlClient);
	}

	/**
	 * @return the audioManager, in case something needs direct access
	 */
	public AudioManager getAudioManager()
	{
		return _audioManager;
	}

	/**
	 * Returns a MediaPlayer object. Provided for testing purposes.
	 * 
	 * @return A {@code MediaPlayer} object.
	 */
	public MediaPlayer getMediaPlayer()
	{
		// Each call gives a new player, which the caller must release.
		return new MediaPlayer();
	}
	
	public void startBackgroundAudioService(final AudioPlayable audioPlayable, final String action)
	{
		final Intent serviceIntent = new Intent(action);
		serviceIntent.putExtra("playable_uri", String.valueOf(audioPlayable.getAudioOverlay().uri));
		// The intent is addressed by explicit package and class name, so only that service
		// receives it. The caller chooses the action.
		serviceIntent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);
		MainApplication.getAppContext().startService(serviceIntent);		
	}
}
