/*
 * Groups the content, scrubber and thumbnail renditions of one content stack asset.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

public class ContentStackAsset
{
    // Member Variable Declarations
    public AssetRendition content;
    public AssetRendition scrubber;
    public AssetRendition thumbnail;
}
