/*
 * Holds one overlay asset's id, kind, source, size and tag; the kind starts as RASTER.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;

class OverlayAsset
{
    // Member Variable Declarations
    public String id;
    public AssetType type = AssetType.RASTER;
    public String source;
    public Dimension size;
    public String tag;
}
