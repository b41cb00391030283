/*
 * Describes the collection being viewed under "dps.col.": name, title, a CollectionType, the
 * layout name and, from the collection's entitlement, the subscriber id and type. A
 * CollectionElement is unwrapped to its Collection and typed HOME or STATIC; search results are
 * described by a term instead. An open count can be added separately and lasts until the next
 * clearMetrics, which every setMetrics variant and setSearchCollectionMetrics call first.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

public class CollectionMetrics extends AnalyticsMetrics {
    public CollectionMetrics() {
        super();
    }

    public CollectionMetrics(@NonNull CollectionElement collectionElement) {
        setMetrics(collectionElement);
    }

    public void setMetrics(@Nullable CollectionElement collectionElement) {
        ContentElement contentElement = null;
        if(collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        if (contentElement instanceof Collection) {
            // An element whose getCollection() is null is typed HOME; otherwise it is typed
            // STATIC.
            CollectionMetrics.CollectionType collectionType = CollectionMetrics.CollectionType.HOME;
            // collectionElement is non-null here, because contentElement can only have been set
            // from it.
            if (collectionElement.getCollection() != null) {
                collectionType = CollectionMetrics.CollectionType.STATIC;
            }

            setMetrics((Collection)contentElement, collectionType);
        } else {
            clearMetrics();
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Collection Metrics created due to missing CollectionElement");
        }
    }

    public void setMetrics(@NonNull Collection collection, @NonNull CollectionType type) {
        clearMetrics();
        setData("name", collection.getName());
        setData("title", collection.getTitle());
        // Stores the enum itself; its toString gives the lowercase text, so STATIC reads as
        // "static".
        setData("type", type);
        Entitlement entitlement = collection.getEntitlement();
        if (entitlement != null) {
            if (entitlement.getSubscriberId() != null) {
                // Written with full keys that bypass the "dps.col." prefix, so these entries sit
                // under "dps.subscriber." but are still removed by clearMetrics.
                _metrics.put("dps.subscriber.id", entitlement.getSubscriberId());
            }

            if (entitlement.getSubscriberType() != null) {
                _metrics.put("dps.subscriber.type", entitlement.getSubscriberType());
            }
        }

        if (collection.getLayout() != null) {
            setData("layoutName", collection.getLayout().getName());
        } else {
            setData("layoutName", null);
        }
    }

    public void setSearchCollectionMetrics(@NonNull String searchTerm) {
        clearMetrics();

        // With the term "tax", both name and title become "Search Collection for tax".
        setData("name", "Search Collection for " + searchTerm);
        setData("title", "Search Collection for " + searchTerm);
        setData("type", CollectionType.SEARCH);
    }

    @Override
    public void clearMetrics() {
        super.clearMetrics();
    }

    @Override
    public String getPrefix() {
        return "dps.col.";
    }

    public String getCollectionName() {
        String colName = null;
        try {
            // Reads the prefixed name key directly; when no name is stored, get returns null and
            // the caught NullPointerException leaves the result null.
            colName = _metrics.get("dps.col.name").toString();
        } catch (NullPointerException ex) { }
        return colName;
    }

    public void setCollectionOpenCount(int count) {
        // A negative count removes the entry rather than storing it.
        if(count < 0) {
            _metrics.remove("dps.col.count");
        }
        else {
            _metrics.put("dps.col.count", count);
        }
    }

    public static enum CollectionType {
        STATIC("static"),
        DYNAMIC("dynamic"),
        MENU("menu"),
        HOME("home"),
        SEARCH("search");
        private final String _value;

        CollectionType(String stringVal) {
            this._value = stringVal;
        }

        public String toString() {
            return this._value;
        }
    }
}
