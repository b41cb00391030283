package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * Name and value are both plain strings, null until set.
 */
public final class SetPropertyOverlayAction extends OverlayAction {


    /**
     * The name of the property
     */
    public String propertyName;

    /**
     * The value of the property
     */
    public String propertyValue;
}
