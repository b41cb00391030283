package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * Pauses a player.
 */
public final class PauseOverlayAction extends OverlayAction {
}
