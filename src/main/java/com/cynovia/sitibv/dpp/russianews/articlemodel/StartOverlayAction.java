package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * Starts a player.
 *
 */
public final class StartOverlayAction extends OverlayAction {

    /**
     * Indicates whether or not to stop a player after reaching to the end.
     */
    public boolean stopAtEnd;

}
