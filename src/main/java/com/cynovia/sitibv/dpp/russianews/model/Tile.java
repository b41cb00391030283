package com.cynovia.sitibv.dpp.russianews.model;

import android.graphics.Rect;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a tile in a tileset
 */
public class Tile {

    /**
     * Overlays of the tile
     */
    public final List<Overlay> overlays = new ArrayList<>();

    /**
     * Index of the tile
     */
    public final int index;

    /**
     * Content of the tile
     */
    public final Asset content;

    /**
     * Dimensions of the tile
     */
    public final Dimension dimensions;

    /**
     * Bounds of the tile
     */
    public final Rect bounds;

    /**
     * Thumbnail shown when browsing
     */
    public final Asset browseThumbnail;

    /**
     * Thumbnail shown in the scrubber
     */
    public final Asset scrubberThumbnail;

    /**
     * All references are stored as given, so a caller changing the Rect afterwards changes these
     * bounds too. The overlays list starts empty; it is final but can still be filled after
     * construction.
     */
    public Tile(int index, Asset content, Dimension dimensions, Rect bounds,
                Asset browseThumbnail, Asset scrubberThumbnail) {
        this.index = index;
        this.content = content;
        this.dimensions = dimensions;
        this.bounds = bounds;
        this.browseThumbnail = browseThumbnail;
        this.scrubberThumbnail = scrubberThumbnail;
    }
}
