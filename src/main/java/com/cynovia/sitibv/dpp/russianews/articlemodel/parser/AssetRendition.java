/*
 * Mutable holder for one rendition element's attributes, filled field by field by the article XML
 * parser.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;

class AssetRendition
{
	public Uri uri;
	public String source;
	public AssetType type;
	public boolean includesOverlays = false;
	public Dimension size;
	public boolean paginated = false;
}
