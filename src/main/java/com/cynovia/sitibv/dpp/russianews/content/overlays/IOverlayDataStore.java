package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;

/**
 * Provides a place to store information about an overlay and to retrieve it again.
 */
public interface IOverlayDataStore
{
    /**
     * Try and find the data for the given overlay that is already available in a data store.
     * If the data is not yet available, return null.
     */
    Object retrieveDataForOverlay(Overlay overlay);

    /**
     * Store the data for the given overlay in a data store.
     */
    void storeDataForOverlay(Overlay overlay, Object data);
}
