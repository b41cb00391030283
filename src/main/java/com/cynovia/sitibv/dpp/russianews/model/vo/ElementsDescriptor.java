/*
 * Pairs a list of content descriptors with an item total; both start null.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import java.util.List;

public class ElementsDescriptor extends EntityDescriptor {
    public Integer totalNumberOfItems = null;
    public List<ContentDescriptor> elements = null;
}
