package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * Set state on a container
 */
public final class ChangeStateOverlayAction extends OverlayAction {

    /**
     * The name of the state to set
     */
    public String state;
}
