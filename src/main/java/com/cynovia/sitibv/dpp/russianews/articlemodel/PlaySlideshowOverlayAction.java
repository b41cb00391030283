package com.cynovia.sitibv.dpp.russianews.articlemodel;

public final class PlaySlideshowOverlayAction extends OverlayAction {

    /**
     * Indicates whether or not to stop after reaching to the end.
     * Whether player returns to first state if reached last state,
     * or returns back to last state if reached first state
     */
    public boolean stopAtEnd;

    /**
     * delay between transitioning of the frames.
     */
    public int delayInMs;

    public boolean reverseDirection;

    /**
     * Control how the old slideshow and new slideshow fade when swapping
     */
    public int stateTransitionDurationInMs;

    /**
     * Indicates whether or not to toggle a playing to a paused state or vice-verse
     */
    public boolean toggle;

    public PlaySlideshowOverlayAction() {
        this.stopAtEnd = false;
        // 2000 ms gives a two-second pause between frames.
        this.delayInMs = 2000;
        this.reverseDirection = false;
        this.toggle = false;

        // With 0 ms, the old and new slideshow swap with no fade time.
        this.stateTransitionDurationInMs = 0;
    }
}
