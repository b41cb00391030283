/*
 * Describes one request to load a collection and open a chosen piece of content, travelling as a
 * Serializable value from whoever decides what to show to the controller that performs the load.
 * The Type decides which fields matter, and each constructor fills the fields for one loading path
 * and sets every other field to null. There are five such paths: plain element id, hybrid or
 * external URL, sideloaded directories, a server URL with article descriptors, and search. Target
 * and its two subclasses name the view or article to open. Apart from the collection element id,
 * which can be replaced later through its setter, a LoadAt does not change after construction.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents an instruction to load a collection and subsequently
 * display the user's content of choice.
 */
public class LoadAt implements Serializable {

    /**
     * Nothing checks the Type against the fields a constructor sets, so readers must rely on
     * getType to know which getters return meaningful values.
     */
    private final Type _type;
    /**
     * Not final, unlike every other field, because setCollectionElementId may replace it after
     * construction.
     */
    private Integer _collectionElementId;

    // hybrid URL handling
    private final Target _parentTarget;
    /**
     * With _parentTarget, names what to open in the hybrid URL path; the search constructor also
     * fills this field.
     */
    private final Target _childTarget;

    // external URL handling
    private final String _publicationId;
    /**
     * These identifiers are copied from the CollectionContext when the hybrid/external constructor
     * runs, so later changes to that context are not reflected here.
     */
    private final Integer _topLevelCollectionElementId;
    /**
     * Has no getter and is read only by toString.
     */
    private final String _topLevelCollectionId;

    // hybrid URL handling
    private final ArrayList<String> _sideloadDirs;

    //used by hybrid search
    private final String _searchString; // LOAD_VIA_SEARCH reuses _childTarget

    // non-hybrid URL handling
    private final ArrayList<ArticleDescriptor> _articleDescriptors; // LOAD_VIA_PHONEGAP_SERVER
    /**
     * Like _articleDescriptors, this is set only by the constructor that takes a server string and
     * a descriptor list.
     */
    private final String _phonegapServer; // LOAD_VIA_PHONEGAP_SERVER

    /* constructor for use w/ non-hybrid, non-external loading */
    public LoadAt(Type type, Integer collectionElementId) {
        // Every target, context-derived id, list and string field stays null, so callers get only
        // the type and the given element id.
        _type = type;
        _collectionElementId = collectionElementId;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = null;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    /* constructor for use w/ hybrid-  & external-directed loading */
    public LoadAt(Type type, Integer collectionElementId, Target parentTarget, Target childTarget, CollectionContext context, ArrayList<String> sideloadDirs)
    {
        _type = type;
        _collectionElementId = collectionElementId;

        // hybrid URL handling
        _parentTarget = parentTarget;
        _childTarget = childTarget;

        // external URL handling
        _publicationId = (context != null) ? context.getPublication().getCurrent().getId() : null;
        // When context is non-null, all three ids are read through chained getters, so the
        // context's publication, drawer element and drawer collection must all be non-null; a null
        // context leaves all three ids null.
        _topLevelCollectionElementId = (context != null) ? context.getDrawerCollectionElement().getId() : null;
        _topLevelCollectionId = (context != null) ? context.getDrawerCollection().getId() : null;

        // hybrid URL handling
        _sideloadDirs = sideloadDirs;

        // non-hybrid URL handling
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    /* constructor for use w/ sideloaded directories */
    public LoadAt(Type type, ArrayList<String> sideloadDirs)
    {
        _type = type;
        _collectionElementId = -1; // negative id: no specific element

        // hybrid URL handling
        _parentTarget = null;
        _childTarget = null;

        // external URL handling
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;

        // hybrid URL handling
        _sideloadDirs = sideloadDirs;

        // non-hybrid URL handling
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    /* constructor for use w/ non-hybrid loading */
    public LoadAt(Type type, String phonegapServer, ArrayList<ArticleDescriptor> articleDescriptors)
    {
        _type = type;
        _collectionElementId = -1; // negative id: no specific element

        // hybrid URL handling
        _parentTarget = null;
        _childTarget = null;

        // external URL handling
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;

        // hybrid URL handling
        _sideloadDirs = null;

        // non-hybrid URL handling
        _searchString = null;
        _phonegapServer = phonegapServer;
        _articleDescriptors = articleDescriptors;
    }

    /**
     * Search path: stores the search string and puts the result target in the child-target slot,
     * leaving the parent target null.
     */
    public LoadAt(Type type, String searchString, Target childTarget)
    {
        _type = type;
        _collectionElementId = -1; // negative id: no specific element

        // hybrid URL handling
        _parentTarget = null;
        _childTarget = childTarget;

        // external URL handling
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;

        // hybrid URL handling
        _sideloadDirs = null;

        // non-hybrid URL handling
        _searchString = searchString;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    public Type getType() {
        return _type;
    }

    public Integer getCollectionElementId() {
        return _collectionElementId;
    }

    public Target getParentTarget() {
        return _parentTarget;
    }

    public Target getChildTarget() {
        return _childTarget;
    }

    public String getPublicationId() {
        return _publicationId;
    }

    public Integer getTopLevelCollectionElementId() {
        return _topLevelCollectionElementId;
    }

    public ArrayList<String> getSideloadDirs() {
        return _sideloadDirs;
    }

    public String getPhonegapServer() {
        return _phonegapServer;
    }

    public ArrayList<ArticleDescriptor> getArticleDescriptors() {
        return _articleDescriptors;
    }

    public String getSearchString() {
        return _searchString;
    }

    /**
     * Lets a caller resolve or change which element to load after the LoadAt has been built, for
     * example replacing the -1 placeholder.
     */
    public void setCollectionElementId(Integer id)
    {
        _collectionElementId = id;
    }

    @Override
    public String toString() {
        // The hash code tells instances apart in logs; sideload dirs, search string, server and
        // article descriptors are not printed.
        return "[ " + getClass().getSimpleName() + ":" + hashCode()
                + ", type=" + _type
                + ", collectionElementId=" + _collectionElementId
                + ", parentTarget=" + _parentTarget
                + ", childTarget=" + _childTarget
                + ", publicationId=" + _publicationId
                + ", topLevelCollectionId=" + _topLevelCollectionId
                + ", topLevelCollectionElementId=" + _topLevelCollectionElementId
                + " ]";
    }

    /**
     * Each constant carries a lowercase label in its name field, separate from the enum's own
     * name() method.
     */
    public enum TargetType {
        VIEW("view"),
        ARTICLE("article");

        /**
         * Public final label; the instance field hides no enum method because name() is a method,
         * not a field.
         */
        public final String name;

        TargetType(String name) {
            this.name = name;
        }
    };

    /**
     * A kind plus a name identifying what to open; both fields are public and mutable, so holders
     * can change a Target after passing it on.
     */
    public static class Target implements Serializable {
        public TargetType type;
        public String name;

        public Target(TargetType targetType, String targetName) {
            this.type = targetType;
            this.name = targetName;
        }

        @Override
        public String toString() {
            return "[ " + getClass().getSimpleName() + ":" + hashCode()
                    + " type=" + type
                    + ", name=" + name
                    + " ]";
        }
    }

    /**
     * Always of kind VIEW, plus how the collection should be opened.
     */
    public static class CollectionTarget extends Target {
        public Collection.OpenTo openTo;

        public CollectionTarget(String targetName, Collection.OpenTo collectionOpenTo) {
            super(TargetType.VIEW, targetName);
            this.openTo = collectionOpenTo;
        }
    }

    /**
     * Always of kind ARTICLE, plus a fragment string within the article.
     */
    public static class ArticleTarget extends Target {
        public String fragment;

        public ArticleTarget(String targetName, String articleFragment) {
            super(TargetType.ARTICLE, targetName);
            this.fragment = articleFragment;
        }
    }

    /**
     * Selects which constructor's fields a loader should read; only LOAD_VIA_SEARCH is documented
     * as reusing another path's field.
     */
    public enum Type {
        LOAD_VIA_TOP_LEVEL_CONTENT,

        LOAD_VIA_ELEMENT_ID,

        LOAD_VIA_FIND_ELEMENT,

        LOAD_VIA_GET_ENTITY,

        LOAD_VIA_LOCAL_CACHE,

        LOAD_VIA_SIDELOADING,

        LOAD_VIA_PHONEGAP_SERVER,

        // LOAD_VIA_SEARCH reuses the child target as the search result
        LOAD_VIA_SEARCH,
        LOAD_VIA_SEARCH_RESULT,
    }
}
