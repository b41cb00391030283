package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * Base for single actions; groups extend BaseOverlayAction directly instead.
 */
public abstract class OverlayAction extends BaseOverlayAction {
    /// strategy: if not set then the current state will be assumed.
    ///           best to explicitly set this if you plan to use multiple overlays in a container.
    public String target;
}
