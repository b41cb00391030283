/*
 * Keeps a small play-state machine for one playable item, moving between RESET, PLAYING and
 * PAUSED, along with a volume. Each state change is reported to a single optional listener. Every
 * transition method returns whether anything changed, and the listener is called only when
 * something did.
 */
package com.cynovia.sitibv.dpp.russianews.content.delegates;

import com.cynovia.sitibv.dpp.russianews.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable {
	/**
	 * Holds at most one listener; setting another replaces it, and null turns notifications off.
	 */
	private OnPlayStateChangedListener _listener;
	private PlayState _state = PlayState.RESET;
	private final IPlayableContent _playable;
	private float _volume = 1f;

	public ContentPlayDelegate(IPlayableContent playable) {
		_playable = playable;
	}

	@Override
	public boolean play() {
		boolean changed;
		if (_state != PlayState.PLAYING) {
			_state = PlayState.PLAYING;
			if (_listener != null) {
				_listener.onPlayStateChange(_playable, PlayState.PLAYING);
			}
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}

	@Override
	public boolean pause() {
		boolean changed;
		// Pausing only works from PLAYING; from RESET or PAUSED it returns false and reports
		// nothing.
		if (_state == PlayState.PLAYING) {
			_state = PlayState.PAUSED;
			if (_listener != null) {
				_listener.onPlayStateChange(_playable, PlayState.PAUSED);
			}
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}

	@Override
	public void release() {
		if (_state == PlayState.PLAYING) {
		}
	}

	@Override
	public boolean reset() {
		boolean changed;
		if (_state != PlayState.RESET) {
			_state = PlayState.RESET;
			if (_listener != null) {
				_listener.onPlayStateChange(_playable, PlayState.RESET);
			}
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}

	@Override
	public PlayState getPlayState() {
		return _state;
	}

	@Override
	public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
		_listener = listener;
	}

	@Override
	public boolean changeVolume(float volume) {
		// Values outside 0 to 1 throw, so 1.5 fails. Setting 0.5 after 1 returns true, and setting
		// 0.5 again returns false.
		if (volume < 0 || volume > 1) {
			throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");
		} else {
			boolean changed = false;
			if (_volume != volume) {
				_volume = volume;
				changed = true;
			}
			return changed;
		}
	}

	@Override
	public float getVolume() {
		return _volume;
	}
}
