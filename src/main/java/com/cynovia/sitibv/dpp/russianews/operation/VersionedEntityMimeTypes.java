/*
 * Maps a model entity to one of the versioned JSON media type strings held in the static fields.
 * The class is a singleton built through its injectable no-argument constructor. getMimeType reads
 * the static fields on every call, so any reassignment of them changes later results.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes
{
    /**
     * Each value carries a version parameter after the semicolon: view, article and search types
     * are at version 2, and publication, layout, banner and card template are at version 1.
     */
    public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
	public static String VIEW = "application/vnd.adobe.view+json; version=2";
    public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
    public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
    public static String ARTICLE = "application/vnd.adobe.article+json; version=2";
    public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    public static String BANNER = "application/vnd.adobe.banner+json; version=1";
    public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
    public static String SEARCH = "application/vnd.adobe.search+json; version=2";
    public static String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

    @Inject
    public VersionedEntityMimeTypes()
    {

    }

    /**
     * Tests the entity against each model type in turn and takes the first match. An entity of
     * none of these types, including null because instanceof is false for null, gets an error log
     * and a null result.
     */
    public String getMimeType (Entity entity)
    {
        String mimeType = null;

        if (entity instanceof Publication)
        {
            mimeType = PUBLICATION;
        }
        else if (entity instanceof Collection)
        {
            // A collection whose isSearch is true gets SEARCH; any other collection gets VIEW.
            if (((Collection)entity).isSearch())
            {
                mimeType = SEARCH;
            }
            else
            {
                mimeType = VIEW;
            }         
        }
        else if (entity instanceof Layout)
        {
            mimeType = LAYOUT;
        }
        else if (entity instanceof Article)
        {
            mimeType = ARTICLE;
        }
        else if (entity instanceof Banner)
        {
            mimeType = BANNER;
        }
        else if (entity instanceof CardTemplate)
        {
            mimeType = CARD_TEMPLATE;
        }
        else
        {
            DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found");
        }

        return mimeType;
    }

}
