package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.content.delegates.IPlayable;

/**
 * Describes ways to access an IPlayableContent object's underlying playable/playback delegate
 */
public interface IPlayableContent {

    /**
     * Gets the current delegate for playback operations such as pause, play, stop
     *
     * @return The playable/playback delegate for this object.
     */
    IPlayable getPlayDelegate();

}
