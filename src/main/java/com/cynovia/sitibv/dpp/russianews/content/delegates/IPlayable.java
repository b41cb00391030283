/*
 * Contract for a play, pause and reset controller with a volume and one state-change listener; the
 * boolean methods report whether the state or volume changed.
 */
package com.cynovia.sitibv.dpp.russianews.content.delegates;

import com.cynovia.sitibv.dpp.russianews.content.IPlayableContent;

public interface IPlayable {
	boolean play();
	boolean pause();
	void release();
	boolean reset();
	PlayState getPlayState();
	void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
	boolean changeVolume(float volume);
	float getVolume();
	
	enum PlayState {
		RESET,
		PLAYING,
		PAUSED
	}
	
	interface OnPlayStateChangedListener {
		void onPlayStateChange(IPlayableContent playable, PlayState state);
	}
}
