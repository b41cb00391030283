/*
 * Maps each kind of model entity to three names: a lower-camel wire value matched by
 * parse(String), a class-style name from toString, and the id name used in EDS REST calls.
 * parse(Entity) picks the constant from the runtime class of a model object. Both parse methods
 * return null rather than throwing when nothing matches.
 */
package com.cynovia.sitibv.dpp.russianews.model.enums;

import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;

/**
 * The type of EDS entity associated with a particular Model object.
 *
 */
public enum EntityType {
    
    /**
     * <code>Collection</code> that is not filtered.
     */
    VIEW("view"),
    
    /**
     * <code>CardTemplate</code> object.
     */
    CARD_TEMPLATE("cardTemplate"),
    
    /**
     * <code>Layout</code> object.
     */
    LAYOUT("layout"),
    
    /**
     * <code>Article</code> object.
     */
    ARTICLE("article"),
    
    /**
     * <code>Banner</code> object.
     */
    BANNER("banner"),
    
    /**
     * <code>Publication</code> object.
     */
    PUBLICATION("publication"),
    
    /**
     * <code>SharedResource</code> object.
     */
    SHARED_RESOURCE("sharedResource"),

    /**
     * <code>Collection</code> that is filtered.
     */
    FILTERED_COLLECTION("filteredCollection");
    
    /**
     * Wire value compared by parse(String); toString does not return it.
     */
    private String _value;
    
    EntityType(String value) {
        _value = value;
    }
    
    public String toString() {

        // Class-style names differ from the wire values, e.g. VIEW gives "Collection" while its
        // wire value is "view".
        switch (this) {
        case VIEW:              return "Collection";
        case CARD_TEMPLATE:     return "CardTemplate";
        case LAYOUT:            return "Layout";
        case ARTICLE:           return "Article";
        case BANNER:            return "Banner";
        case PUBLICATION:       return "Publication";
        case SHARED_RESOURCE:   return "SharedResource";
        case FILTERED_COLLECTION:   return "FilteredCollection";
        }

        // Reached by no current constant, since each one has a case above; the method still needs
        // a return after the switch.
        return null;
    }
    
    /**
     * The string expected in EDS-targeted REST calls.  Unlike toString(), filtered and unfiltered
     * collections both map to "view".
     */
    public String toEdsIdString() {

        switch (this) {

        case FILTERED_COLLECTION:   // Fall-through.
        case VIEW:              return "view";

        // Falls back to the class-style name, so ARTICLE yields "Article" here, not its wire value
        // "article".
        default:                return toString();
            
        }
    }
    
    /**
     * Matching is exact and case-sensitive: "cardTemplate" gives CARD_TEMPLATE, but "CardTemplate"
     * gives null. A null value matches nothing and ends at the final null.
     */
    public static EntityType parse(String value) {
        for (EntityType type : values()) {
            if (type._value.equals(value)) {
                return type;
            }
        }

        // Also accept 'collection' as a VIEW.
        if ("collection".equals(value)) {
            return VIEW;
        }
        
        return null;
    }

    public static EntityType parse(Entity entity) {
        // Order matters: FilteredCollection is tested before Collection, so an object that is both
        // is classified as FILTERED_COLLECTION rather than VIEW.
        return (entity instanceof Article)?                 ARTICLE :
               (entity instanceof FilteredCollection)?      FILTERED_COLLECTION :
               (entity instanceof Collection)?              VIEW :
               (entity instanceof CardTemplate)?            CARD_TEMPLATE :
               (entity instanceof Layout)?                  LAYOUT :
               (entity instanceof Banner)?                  BANNER :
               (entity instanceof Publication)?             PUBLICATION :
               (entity instanceof SharedResource)?          SHARED_RESOURCE : null;
    }
}
