package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.model.Tile;

/**
 * Helper class for loading FixedLayout pages
 */
public class FixedLayoutTileHelper {

    /**
     * Enumeration for different loading operations
     */
    public enum TileLoadState {
        NONE,
        TILE_ASSETS_AND_OVERLAYS
    }

    /**
     * Starts at NONE, and only setLoadState changes it. No order between states is enforced here.
     */
    private TileLoadState _loadState = TileLoadState.NONE;
    /**
     * Set once in the constructor, and a null tile is accepted as is.
     */
    public final Tile tile;

    /**
     * Constructor for FixedLayoutTileHelper
     *
     * @param tile The tile to manage
     */
    public FixedLayoutTileHelper(Tile tile) {
        this.tile = tile;
    }

    /**
     * method to get state of the tile
     *
     * @return the load state
     */
    public TileLoadState getLoadState() {
        return _loadState;
    }

    /**
     * Method to set the load state of the tile
     *
     * @param state load state
     */
    public void setLoadState(TileLoadState state) {
        _loadState = state;
    }

}
