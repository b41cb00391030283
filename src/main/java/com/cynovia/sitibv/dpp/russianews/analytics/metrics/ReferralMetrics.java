/*
 * Records where the user came from before opening content: the entity type, name, title and the
 * gesture used, under "dps.ref.". It is marked as a singleton for injection. It keeps a cached
 * search term across calls, set through setSerchTerm, so that a referral from a search collection
 * is named after that term. Each setMetrics call first removes the four referral keys.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

import javax.inject.Singleton;

@Singleton
public class ReferralMetrics extends AnalyticsMetrics {
    private String _cachedSearchTerm = null;

    public ReferralMetrics() {
        super();
    }

    public void setMetrics(@Nullable CollectionElement collectionElement, GestureType gesture) {
        clearMetrics();

        if (collectionElement != null) {
            ContentElement contentElement = collectionElement.getContentElement();
            Collection collection = collectionElement.getCollection();

            // A search collection takes priority: no type is stored and the name comes from the
            // cached term, so setSerchTerm must be called first for the name to carry the term;
            // with "tax" the name is "Search Collection for tax".
            if ((collection != null) && (collection.isSearch())) {
                // Track search article referral as "Search Collection for <searchTerm>"
                String searchCollectionName = "Search Collection for " + _cachedSearchTerm;
                setData("name", searchCollectionName);
                setData("title", searchCollectionName);
                setData("gesture", gesture);
                return;
            }

            // Content that is neither a Collection nor an Article leaves type unset, while name,
            // title and gesture are still recorded.
            if (contentElement instanceof Collection) {
                setData("type", EntityType.COLLECTION);
            } else if (contentElement instanceof Article) {
                setData("type", EntityType.ARTICLE);
            }

            setData("name", contentElement.getName());
            setData("title", contentElement.getTitle());
            setData("gesture", gesture);
            return;
        }

        DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Referral Metrics created due to missing CollectionElement");
    }

    /**
     * Caches the search term so that referrals from a search collection can be
     * named "Search Collection for <searchTerm>".
     */
    public void setSerchTerm(@Nullable String searchTerm) {
        _cachedSearchTerm = searchTerm;
    }

    @Override
    protected void clearMetrics() {
        // Removes only the four referral keys by passing null to setData, rather than clearing the
        // whole map.
        setData("type", null);
        setData("name", null);
        setData("title", null);
        setData("gesture", null);
    }

    @Override
    public String getPrefix() {
        return "dps.ref.";
    }


    public static enum EntityType {
        COLLECTION("collection"),
        ARTICLE("article");

        private final String _value;

        EntityType(String stringVal) {
            this._value = stringVal;
        }

        public String toString() {
            return this._value;
        }
    }


    public static enum GestureType {
        CLICK("click"),
        SWIPE("swipe"),
        UP("up"),
        BACK("back"),
        NAVTO("navto"),
        SCROLL("scroll"),
        SEARCH("search");

        private final String _value;

        GestureType(String stringVal) {
            this._value = stringVal;
        }

        public String toString() {
            return this._value;
        }
    }
}
