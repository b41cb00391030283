package com.cynovia.sitibv.dpp.russianews.articlemodel;

import java.util.List;

/**
 * assets stays null until set; its order is the frame order unless reverseImageOrder is true.
 */
public class ImageSequenceOverlay extends Overlay {

    public List<Asset> assets;

    /**
     * Indicates whether or not circular view mode is enabled
     */
    public boolean circularViewEnabled;

    /**
     * Indicates whether or not the swipe is enabled for the image sequence.
     * If the swipe is not enabled then the frame animation is accomplished
     * by an automatic playback at the appropriate frame rate. This aspect pertains to automatic playback.
     */
    public boolean swipeEnabled;

    /**
     *  Indicates whether or not the image sequence should reverse frames when tapped.
     */
    public boolean tapEnabled;

    /**
     * The number of frames for each second. This property is applicable only for an automatic playback.
     */
    public float framesPerSecond;

    /**
     * Indicates whether or not automatic playback should be done.
     */
    public boolean autoStart;

    /**
     * The delay in milliseconds after which the automatic playback will be started. This property is applicable only for an automatic playback.
     */
    public int autoStartDelay;

    /**
     * Indicates the number of iterations (i.e. loop count) of either automatic playback or user-initiated playback. Default is 0.
     * 0 indicates that the animation will be looped infinitely.
     */
    public int loopCount;

    /**
     * Indicates whether or not automatic playback should stop at the last frame.
     * This property is applicable only for an automatic playback.
     */
    public boolean autoPlayStopAtLast;

    /**
     * Indicates whether or not images should be displayed in reverse order.
     */
    public boolean reverseImageOrder;

    public ImageSequenceOverlay(String id) {
        super(id);

        circularViewEnabled = true;
        swipeEnabled = true;
        tapEnabled = true;
        // At 16 frames per second, each frame shows for 1000 / 16 = 62.5 ms.
        framesPerSecond = 16;
        autoStart = false;
        autoStartDelay = 0;
        // Unlike BaseOverlayAction, whose default is 1, the default here is 0, which loops
        // forever.
        loopCount = 0;
        autoPlayStopAtLast = false;

        reverseImageOrder = false;
    }
}
