/*
 * Holds an article manifest: format and viewer versions, index and overlay locations, and its
 * resources in a map created up front.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.util.Date;
import java.util.HashMap;

public class ArticleManifestDescriptor extends EntityDescriptor {
    public Version formatVersion = null;
    public Version targetViewerVersion = null;
    public Date dateModified = null;
    public String indexType = null;
    public String indexHRef = null;
    public String overlaysHRef = null;
    public final HashMap<String, Resource> resources = new HashMap<String, Resource>();
    public Resource[] sharedResources = null;

    /**
     * True only for the exact, case-sensitive type text/html; a null indexType gives false.
     */
    public boolean isHtmlIndexType() {
        return "text/html".equals(indexType);
    }
}
