package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * Stops a player.
 */
public final class StopOverlayAction extends OverlayAction {
}
