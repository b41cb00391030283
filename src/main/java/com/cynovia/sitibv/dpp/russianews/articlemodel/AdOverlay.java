package com.cynovia.sitibv.dpp.russianews.articlemodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ad placement overlay; its collections keep the order in which entries were added.
 */
public class AdOverlay extends Overlay {

    /**
     * The name of the advertising provider
     */
    public String provider;

    /**
     * The name of the ad slot
     */
    public String slotName;

    /**
     * Collection of keywords for ad targeting
     */
    public Set<String> keywords;

    /**
     * Collection of keywords for blocking advertisements
     */
    public Set<String> blockingKeywords;

    /**
     * Collection of key-values for ad targeting
     */
    public Map<String, String> keyValues;

    public AdOverlay(String id) {
        super(id);
        // Text fields and collections start empty rather than null. A repeated keyword is stored
        // once, and a repeated key in keyValues replaces the earlier value.
        provider = "";
        slotName = "";
        keywords = new LinkedHashSet<String>();
        blockingKeywords = new LinkedHashSet<String>();
        keyValues = new LinkedHashMap<String, String>();
    }
}
