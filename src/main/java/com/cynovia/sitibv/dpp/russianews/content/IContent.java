package com.cynovia.sitibv.dpp.russianews.content;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;

/**
 * Implemented by content managed through a lifecycle delegate. setLayerType reports whether the
 * layer type was applied, so callers should check its result rather than assume success.
 */
public interface IContent {

    /**
     * Fetches the object's current view.
     *
     * @return The object's view.
     */
    View getView();

    /**
     * Fetches a lifecycle delegate that gives information about and enables lifecycle operations on this object.
     *
     * @return The object's current lifecycle delegate
     */
    IContentLifecycle getLifecycleDelegate();

    /**
     * Fetches an estimate for how much memory bitmaps are occupying when in the current state
     *
     * @param currentState The current lifecycle state
     * @return An estimate for how much memory the bitmaps are using
     */
    int getMemoryEstimate(IContentLifecycle.LifecycleState currentState);

    /**
     * Set the layer type (software or hardware accelerated) of the content
     *
     * @param layerType The layer type to be set
     * @return whether the layer type was set
     */
    boolean setLayerType(int layerType);

}
