/*
 * Lists the overlay kinds, each paired with the text name used in the data. fromString turns that
 * text back into a constant by exact comparison.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

public enum OverlayType
{
    AD("ad"),
    APPLICATION("application"),
    AUDIO("audio"),
    BUTTON("button"),
    CONTAINER("container"),
    HYPERLINK("hyperlink"),
    IMAGE("image"),
    IMAGE_PAN("imagepan"),
    /**
     * The text for this constant is "360", unlike its constant name, so data must use "360" to
     * select it.
     */
    IMAGE_SEQUENCE("360"),
    PANORAMA("panorama"),
    /**
     * This name contains a space, so "scrollable frame" must match it exactly.
     */
    SCROLLABLE_FRAME("scrollable frame"),
    SLIDESHOW("slideshow"),
    VIDEO("video"),
    WEBVIEW("webview");

    private String _name;

    private OverlayType(String name)
    {
        _name = name;
    }

    public String toString()
    {
        return _name;
    }

    /**
     * Checks each constant in declaration order with a case-sensitive equals. Null or text such as
     * "IMAGE" throws IllegalArgumentException instead of returning null.
     */
    public static OverlayType fromString(String value)
    {
        if (value != null)
        {
            for (OverlayType type : OverlayType.values())
            {
                if (value.equals(type.toString()))
                {
                    return type;
                }
            }
        }

        throw new IllegalArgumentException("Unknown overlay type");
    }
}
