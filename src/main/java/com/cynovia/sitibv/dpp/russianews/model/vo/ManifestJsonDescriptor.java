/*
 * Manifest with format and viewer versions and three final collections created up front, so they
 * are never null and callers fill them in place.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManifestJsonDescriptor extends EntityDescriptor {
    
    public Version formatVersion = null;
    public Version targetViewerVersion = null;
    
    public final HashMap<String, Resource> resources = new HashMap<String, Resource>();

    public final List<Resource> sharedResources = new ArrayList<Resource>();
    
    /**
     * Resource does not override equals or hashCode, so keys here match by object identity only.
     */
    public final Map<Resource, ArticleSharedResource> articleSharedResources = new HashMap<Resource, ArticleSharedResource>(); 

}
