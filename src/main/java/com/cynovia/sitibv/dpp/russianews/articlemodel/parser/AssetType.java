/*
 * Maps a rendition's type attribute to a constant. fromString compares case-insensitively against
 * each constant's text, so "PDF" and "Web" match; anything else throws IllegalArgumentException,
 * and null throws NullPointerException.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

enum AssetType
{
	RASTER("raster"),
	PDF("pdf"),
	HTML("web");

	private AssetType(String name)
	{
		_name = name;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	static AssetType fromString( final String value )
	{
		for( AssetType e : AssetType.values() )
		{
			if ( value.equalsIgnoreCase( e.toString()) )
			{
				return e;
			}
		}

		throw new IllegalArgumentException("Unknown asset type");
	}

	private String _name;
}
