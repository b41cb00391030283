/*
 * Describes one article as public, mostly null-initialised fields that other code fills and reads
 * directly. It adds paging, tiles, layout, assets, overlays, dimensions, format version,
 * orientation and a local root directory to the inherited content fields.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.LayoutType;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ContentStackAsset;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.enums.Orientation;
import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Serializable is declared here, but the inherited fields come from classes that do not implement
 * it, so default serialization writes only the fields declared in this class.
 */
public class ArticleDescriptor extends ContentDescriptor implements Serializable {
    public Boolean hideFromBrowsePage = null;
    public String accessState = null;
    public Boolean includeInHome = null;

    public Boolean isFitToScreen = null;
    public Integer pages = null;
    public List<Tile> tiles = null;

    public LayoutType layoutPolicy = null;
    public Boolean isSmoothscrolling = null;

    public Version formatVersion = null;

    public List<ContentStackAsset> assets = null;

    public List<Overlay> overlays = null;

    public Dimension dimensions = null;

    /**
     * Unlike its neighbours, this starts as false rather than null, so it reads as not parsed
     * until something sets it.
     */
    public Boolean isParsed = false;

    public String articleText = null;

    public Orientation orientation = null;

    public Boolean isLegacyFolioFormat = null;
    

    // Local Article
    public File root = null;

    public Boolean isMigrated = null;

	public Boolean isTrustedContent = null;

	public Boolean isServedFromPhoneGap = null;
}
