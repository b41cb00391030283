/*
 * Plain data holder for an audio overlay's source, autostart settings and the images shown for its
 * play and pause states.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

import java.util.List;

public class AudioOverlay extends Overlay {

    public Uri uri;
    public String source;

    public boolean autoStart;
    public int autoStartDelay;

    public boolean continuePlayingInBackground;

    public List<Asset> playAssets;
    public List<Asset> pauseAssets;

    public AudioOverlay(String id) {
        super(id);

        // Playback starts disabled; uri, source and both asset lists stay null until a caller
        // assigns them.
        autoStart = false;
        autoStartDelay = 0;
        continuePlayingInBackground = false;
    }
}
