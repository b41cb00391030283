package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

/**
 * uri and source stay null until set.
 */
public class VideoOverlay extends Overlay {

    /**
     * The URI.
     */
    public Uri uri;

    public String source;

    /**
     * A value indicating whether the video should auto play when it is rendered.
     */
    public boolean autoStart;

    /**
     * A value indicating whether the video should be played in the article, or if it should be played in full screen.
     */
    public boolean playInContext;

    /**
     * The amount of time to pause before auto playing the video.
     */
    public int autoStartDelay;

    /**
     * A value indicating whether the video should be hidden when finished playing.
     */
    public boolean hideWhenFinishedPlaying;

    /**
     * A value indicating whether the video can be paused.
     */
    public boolean allowPause;

    /**
     * A value indicating whether controls should be visible by default.
     */
    public boolean showControlsByDefault;

    public VideoOverlay(String id) {
        super(id);

        autoStart = false;
        // By default the video plays inline without auto start, can be paused, hides when done and
        // starts with controls hidden.
        playInContext = true;
        autoStartDelay = 0;
        hideWhenFinishedPlaying = true;
        allowPause = true;
        showControlsByDefault = false;
    }
}
