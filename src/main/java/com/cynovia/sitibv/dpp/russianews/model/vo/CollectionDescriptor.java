/*
 * Describes a collection of content: search and download flags, size and navigation settings,
 * reading position, its elements, layout and card templates, plus restriction and visibility data.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import com.cynovia.sitibv.dpp.russianews.entitlement.ContentVisibilityResponse;

import java.util.HashMap;
import java.util.List;

public class CollectionDescriptor extends ContentDescriptor{
    public Boolean isSearch = false;
    public String searchKeyword = null;
    public String openTo = null;
    public Boolean allowDownload = null;
    public Boolean isIssue = null;
    public Integer maxSize = null;
    public Boolean horizontalNavigation = null;
    public String readingPosition = null;

    public ElementsDescriptor elements = null;
    public LayoutDescriptor layout = null;
    public List<CardTemplateDescriptor> cardTemplates = null;

    public HashMap<String, String> restrictedCollectionMap = null;
    public ContentVisibilityResponse contentVisibilityResponse = null;
    
    /**
     * Returns true exactly when a visibility response has been attached; with null it reports
     * false.
     */
    public boolean isFilterable() {
        return contentVisibilityResponse != null;
    }
}
