package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * timeInMs is in milliseconds and starts at 0 until set.
 */
public final class SleepOverlayAction extends OverlayAction {

    /**
     * How long to pause in Milliseconds.
     */
    public int timeInMs;
}
