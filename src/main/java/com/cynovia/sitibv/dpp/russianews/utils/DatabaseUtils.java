/*
 * Wraps DAO queries and batch writes for articles, collections, filtered collections, banners,
 * shared resources and their join rows. Each query and batch write runs while holding the static
 * DATABASE_LOCK of the model class it touches. Read methods swallow SQL failures and return null,
 * or an empty list for the filtered-collection lookups, instead of throwing. Filtered collections
 * are found through their data rows, and each id is then turned into a FilteredCollection by
 * getFilteredCollection, which loads the base Collection under its own lock.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.text.TextUtils;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollectionData;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance is injected. It has no fields, so all state lives in the database and in the
 * model classes' static locks.
 */
@Singleton
public class DatabaseUtils {
    @Inject
    public DatabaseUtils() {
    }

    /**
     * Finds filtered-collection data rows derived from one base collection by prefix match. For
     * baseCollectionId "abc" the pattern is "Filteredabc::::%", which matches "Filteredabc::::x"
     * but not "Filteredabcd::::x" because of the separator. On SQLException the trace is printed
     * and null is returned, so callers must check for null.
     */
    public List<FilteredCollectionData> getFilteredCollectionDataRelatedWith(String baseCollectionId) {
        List<FilteredCollectionData> filteredCollectionDataList = null;

        synchronized (FilteredCollectionData.DATABASE_LOCK) {
            try {
                filteredCollectionDataList = FilteredCollectionData.getDao()
                        .queryBuilder()
                        .where()
                        .like("collectionId", "Filtered" + baseCollectionId + "::::%")
                        .query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return filteredCollectionDataList;
        }
    }

    /**
     * Rows with the given name are sorted by isShell ascending and then by published descending,
     * and the first row is returned. So the lowest isShell value wins, and within it the latest
     * published value. Returns null when nothing matches or the query fails.
     */
    public Article getLatestArticleByName(String articleName) {
        List<Article> articles = null;
        try {
            synchronized (Article.DATABASE_LOCK) {
                articles = Article.getDao().queryBuilder().orderBy("isShell", true)
                        .orderBy("published", false)
                        .where()
                        .eq("name", articleName)
                        .query();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get articles");
        }

        return articles != null && !articles.isEmpty() ? articles.get(0) : null;
    }

    /**
     * Applies the same selection rule as getLatestArticleByName to collections.
     */
    public Collection getLatestCollectionByName(String collectionName) {
        List<Collection> collections = null;
        try {
            synchronized (Collection.DATABASE_LOCK) {
                collections = Collection.getDao().queryBuilder().orderBy("isShell", true)
                        .orderBy("published", false)
                        .where()
                        .eq("name", collectionName)
                        .query();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get collections");
        }

        return collections != null && !collections.isEmpty() ? collections.get(0) : null;
    }

    /**
     * Banners are ranked only by published descending, so the newest banner with that name is
     * returned. Returns null if none is found or on failure.
     */
    public Banner getLatestBannerByName(String bannerName) {
        List<Banner> banners = null;
        try {
            synchronized (Banner.DATABASE_LOCK) {
                banners = Banner.getDao().queryBuilder().orderBy("published", false)
                        .where()
                        .eq("name", bannerName)
                        .query();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get banners");
        }

        return banners != null && !banners.isEmpty() ? banners.get(0) : null;
    }

    /**
     * Ids starting with "FilteredCollection" are resolved through getFilteredCollection instead of
     * being looked up as a stored Collection row. collectionId must not be null, because
     * startsWith is called on it. Returns null when the collection is missing or on failure.
     */
    public Collection getCollection(final String collectionId) {
        Collection collection = null;
        try {
            if (collectionId.startsWith("FilteredCollection")) {
                collection = getFilteredCollection(collectionId);
            } else {
                synchronized (Collection.DATABASE_LOCK) {
                    collection = Collection.getDao().queryForId(collectionId);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get Collection");
        }
        return collection;
    }

    /**
     * Maps the filtered id to its base collection id, loads that base Collection and asks it for
     * the matching filtered view, creating the view if needed. The Collection lock is released
     * before getOrCreateFilteredCollection runs. A missing base collection yields null.
     */
    public FilteredCollection getFilteredCollection(final String filteredCollectionId) {
        FilteredCollection filteredCollection = null;
        try {
            final Collection baseCollection;
            synchronized (Collection.DATABASE_LOCK) {
                baseCollection = Collection.getDao().queryForId(FilteredCollection.getCollectionIdFromFilteredCollectionId(filteredCollectionId));
            }
            if (baseCollection != null) {
                filteredCollection = baseCollection.getOrCreateFilteredCollection(filteredCollectionId);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get FilteredCollection");
        }
        return filteredCollection;
    }


    /**
     * Returns references whose currentVersion starts with "FilteredCollection::::" and does not
     * end with "::::NO_HASH". Returns null on failure.
     */
    public List<UnversionedReference> getAllUnversionedReferenceCollectionWithHash() {
        List<UnversionedReference> referenceList = null;

        synchronized (UnversionedReference.DATABASE_LOCK) {
            try {
                referenceList = UnversionedReference.getDao()
                        .queryBuilder()
                        .where()
                        .like("currentVersion", "FilteredCollection::::%")
                        .and().not().like("currentVersion", "%::::NO_HASH")
                        .query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get UnversionedReference");
            }
            return referenceList;
        }
    }

    /**
     * Loads filtered-collection data whose pinState differs from state.mask, sorted by the column
     * the caller names, then resolves each row through getFilteredCollection. The comparison is
     * plain inequality, not a bit test, so a row whose pinState combines the mask with other bits
     * is still returned. Rows that cannot be resolved are logged and skipped, and the result is
     * never null.
     */
    public List<FilteredCollection> getCollectionsWithoutPinState(FilteredCollection.PinState state, String columnName, boolean ascending){
        List<FilteredCollection> collections = new ArrayList<>();
        List<FilteredCollectionData> filteredCollectionDataList = null;
        synchronized (FilteredCollectionData.DATABASE_LOCK){
            try {
                filteredCollectionDataList = FilteredCollectionData.getDao().queryBuilder()
                        .orderBy(columnName, ascending)
                        .where()
                        .ne("pinState", state.mask)
                        .query();
            }catch (SQLException e){
                DpsLog.e(DpsLogCategory.DATABASE, e, "getCollectionsWithoutPinState failed");
            }
        }
        // Resolution happens after the FilteredCollectionData lock is released, so
        // getFilteredCollection holds only the Collection lock.
        if(filteredCollectionDataList != null){
            for(FilteredCollectionData data: filteredCollectionDataList){
                FilteredCollection filteredCollection = getFilteredCollection(data.getCollectionId());
                if(filteredCollection != null) {
                    collections.add(filteredCollection);
                }else{
                    DpsLog.w(DpsLogCategory.PINNING, "Failed to query FilteredCollection even when " +
                            "FilteredCollectionData %s exists", data.getCollectionId());
                }
            }
        }
        return collections;
    }

    /**
     * Follows the same flow as getCollectionsWithoutPinState, selecting rows whose downloadFlags
     * value is not exactly the NOTHING mask.
     */
    public List<FilteredCollection> getPurgeableCollections(String columnName, boolean ascending){
        List<FilteredCollection> collections = new ArrayList<>();
        List<FilteredCollectionData> filteredCollectionDataList = null;
        synchronized (FilteredCollectionData.DATABASE_LOCK){
            try {
                filteredCollectionDataList = FilteredCollectionData.getDao().queryBuilder()
                        .orderBy(columnName, ascending)
                        .where()
                        .ne("downloadFlags",
                                FilteredCollection.DownloadPart.NOTHING.mask)
                        .query();
            }catch (SQLException e){
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeableCollections failed");
            }
        }
        if(filteredCollectionDataList != null){
            for(FilteredCollectionData data: filteredCollectionDataList){
                FilteredCollection filteredCollection = getFilteredCollection(data.getCollectionId());
                if(filteredCollection != null) {
                    collections.add(filteredCollection);
                }else{
                    DpsLog.w(DpsLogCategory.PINNING, "Failed to query FilteredCollection even when " +
                            "FilteredCollectionData %s exists", data.getCollectionId());
                }
            }
        }
        return collections;
    }

    /**
     * Selects articles whose downloadFlags differ from the NOTHING mask, sorted by columnName.
     * Unlike the collection variant, it returns null rather than an empty list when the query
     * fails.
     */
    public List<Article> getPurgeableArticles(String columnName, boolean ascending){
        List<Article> articles = null;
        synchronized (Article.DATABASE_LOCK){
            try {
                articles = Article.getDao().queryBuilder()
                        .orderBy(columnName, ascending)
                        .where()
                        .ne("downloadFlags",
                                Article.DownloadPart.NOTHING.mask)
                        .query();
            }catch (SQLException e){
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeableArticles failed");
            }
        }
        return articles;
    }

    /**
     * Shared-resource counterpart of getPurgeableArticles, also returning null on failure.
     */
    public List<SharedResource> getPurgeableSharedResources(String columnName, boolean ascending){
        List<SharedResource> sharedResources = null;
        synchronized (SharedResource.DATABASE_LOCK) {
            try {
                sharedResources = SharedResource.getDao().queryBuilder()
                        .orderBy(columnName, ascending)
                        .where()
                        .ne("downloadFlags",
                                SharedResource.DownloadPart.NOTHING.mask)
                        .query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeableSharedResources failed");
            }
        }
        return sharedResources;
    }

    /**
     * Selects filtered-collection data whose downloadFlags equal exactly the PURGE_IN_PROGRESS
     * mask, so a row with that flag plus any other bit is not matched. Rows are then resolved, and
     * unresolvable ones are logged, as in getCollectionsWithoutPinState.
     */
    public List<FilteredCollection> getPurgeInProgressCollections(String columnName, boolean ascending){
        List<FilteredCollection> collections = new ArrayList<>();
        List<FilteredCollectionData> filteredCollectionDataList = null;
        synchronized (FilteredCollectionData.DATABASE_LOCK){
            try {
                filteredCollectionDataList = FilteredCollectionData.getDao().queryBuilder()
                        .orderBy(columnName, ascending)
                        .where()
                        .eq("downloadFlags",
                                FilteredCollection.DownloadPart.PURGE_IN_PROGRESS.mask)
                        .query();
            }catch (SQLException e){
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeInProgressCollections failed");
            }
        }
        if(filteredCollectionDataList != null){
            for(FilteredCollectionData data: filteredCollectionDataList){
                FilteredCollection filteredCollection = getFilteredCollection(data.getCollectionId());
                if(filteredCollection != null) {
                    collections.add(filteredCollection);
                }else{
                    DpsLog.w(DpsLogCategory.PINNING, "Failed to query FilteredCollection even when " +
                            "FilteredCollectionData %s exists", data.getCollectionId());
                }
            }
        }
        return collections;
    }

    /**
     * Article counterpart of getPurgeInProgressCollections: exact-equality match, and null on
     * failure.
     */
    public List<Article> getPurgeInProgressArticles(String columnName, boolean ascending){
        List<Article> articles = null;
        synchronized (Article.DATABASE_LOCK){
            try {
                articles = Article.getDao().queryBuilder()
                        .orderBy(columnName, ascending)
                        .where()
                        .eq("downloadFlags",
                                Article.DownloadPart.PURGE_IN_PROGRESS.mask)
                        .query();
            }catch (SQLException e){
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeInProgressArticles failed");
            }
        }
        return articles;
    }

    /**
     * Shared-resource counterpart: exact-equality match, and null on failure.
     */
    public List<SharedResource> getPurgeInProgressSharedResources(String columnName, boolean ascending){
        List<SharedResource> sharedResources = null;
        synchronized (SharedResource.DATABASE_LOCK) {
            try {
                sharedResources = SharedResource.getDao().queryBuilder()
                        .orderBy(columnName, ascending)
                        .where()
                        .eq("downloadFlags",
                                SharedResource.DownloadPart.PURGE_IN_PROGRESS.mask)
                        .query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeInProgressSharedResources failed");
            }
        }
        return sharedResources;
    }

    /**
     * Finds join rows that point at a content element. A Collection is matched on its entity id,
     * and every other element type on its own id. Returns null on failure.
     */
    public List<CollectionElement> getCollectionElementsWithContentElement(ContentElement contentElement) {
        List<CollectionElement> collectionElements = null;
        synchronized (CollectionElement.DATABASE_LOCK) {
            try {
                String queryString;
                if (contentElement instanceof Collection) {
                    queryString = contentElement.getEntityId();
                } else {
                    queryString = contentElement.getId();
                }

                collectionElements = CollectionElement.getDao()
                        .queryBuilder()
                        .where()
                        .eq("contentElementId", queryString)
                        .query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get collection elements");
            }
        }
        return collectionElements;
    }

    /**
     * Returns rows that share entityId with the article, exclude the given id and have
     * downloadFlags not equal to the NOTHING mask. Returns null on failure.
     */
    public List<Article> getOtherVersionArticles(String entityId, String articleIdExcluded){
        List<Article> articles = null;
        synchronized (Article.DATABASE_LOCK) {
            try {
                articles = Article.getDao()
                        .queryBuilder()
                        .where()
                        .eq("entityId", entityId)
                        .and()
                        .ne("id", articleIdExcluded)
                        .and()
                        .ne("downloadFlags", Article.DownloadPart.NOTHING.mask)
                        .query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getOtherVersionArticles failed");
            }
            return articles;
        }
    }


    /**
     * Looks up a reference by entity id and returns the stored row through an unchecked raw-type
     * conversion, so T is whatever the caller assigns it to. A missing row and an SQLException
     * both give null, and the exception is not logged.
     */
    public <T extends Entity> UnversionedReference<T> getUnversionedReference(final String entityId) {
        UnversionedReference reference;
        synchronized (UnversionedReference.DATABASE_LOCK) {
            try {
                reference = UnversionedReference.getDao().queryForId(entityId);
            } catch (SQLException e) {
                reference = null;
            }
            return reference;
        }
    }


    /**
     * Collects the filtered views of every collection sharing baseCollectionEntityId, except the
     * view whose id equals filteredCollectionIdExcluded. Each collection's data rows come from the
     * prefix query in getFilteredCollectionDataRelatedWith and are resolved one by one, and rows
     * that cannot be resolved are dropped silently. Example: two collections with two filtered
     * rows each, one of them excluded, give at most three results.
     */
    public List<FilteredCollection> getOtherVersionFilteredCollections(String baseCollectionEntityId, String filteredCollectionIdExcluded){
        List<FilteredCollection> filteredCollections = new ArrayList<>();
        List<Collection> collections = null;
        synchronized (Collection.DATABASE_LOCK){
            try {
                collections = Collection.getDao().queryBuilder()
                        .where()
                        .eq("entityId", baseCollectionEntityId)
                        .query();
            } catch (SQLException e){
                DpsLog.e(DpsLogCategory.DATABASE, e, "getOtherVersionFilteredCollections failed");
            }
        }

        if(collections != null && !collections.isEmpty()){
            for(Collection collection: collections){
                List<FilteredCollectionData> filteredCollectionDatas = getFilteredCollectionDataRelatedWith(collection.getId());
                if(filteredCollectionDatas != null){
                    for(FilteredCollectionData filteredCollectionData: filteredCollectionDatas){
                        // TextUtils.equals treats two nulls as equal, so a null exclusion id skips
                        // only rows whose id is also null.
                        if (!TextUtils.equals(filteredCollectionData.getCollectionId(), filteredCollectionIdExcluded)){
                            FilteredCollection filteredCollection = getFilteredCollection(filteredCollectionData.getCollectionId());
                            if(filteredCollection != null){
                                filteredCollections.add(filteredCollection);
                            }
                        }
                    }
                }
            }
        }
        return filteredCollections;
    }

    /**
     * Persists all elements inside a single callBatchTasks call while holding the
     * CollectionElement lock. Null or empty input does nothing, and any exception is logged as a
     * warning instead of being thrown.
     */
    public void persistCollectionElementsInBatch(final LinkedList<CollectionElement> collectionElements) {
        if (collectionElements != null && !collectionElements.isEmpty()) {
            synchronized (CollectionElement.DATABASE_LOCK) {
                try {
                    CollectionElement.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            // The list is walked from tail to head, so the last element is
                            // persisted first.
                            Iterator<CollectionElement> x = collectionElements.descendingIterator();
                            while (x.hasNext()) {
                                final CollectionElement e = x.next();
                                e.persist();
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistCollectionElementsInBatch failed");
                }
            }
        }
    }

    /**
     * Unpersists the given elements in list order inside one batch call. Failures are logged and
     * swallowed.
     */
    public void unPersistCollectionElementsInBatch(final List<CollectionElement> collectionElements) {
        if (collectionElements != null && !collectionElements.isEmpty()) {
            synchronized (CollectionElement.DATABASE_LOCK) {
                try {
                    CollectionElement.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            Iterator<CollectionElement> x = collectionElements.iterator();
                            while (x.hasNext()) {
                                final CollectionElement e = x.next();
                                e.unpersist();
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistCollectionElementsInBatch failed");
                }
            }
        }
    }

    /**
     * Persists articles from tail to head under the Article lock, with the same empty-input and
     * failure handling as persistCollectionElementsInBatch.
     */
    public void persistArticlesInBatch(final LinkedList<Article> articles) {
        if (articles != null && !articles.isEmpty()) {
            synchronized (Article.DATABASE_LOCK) {
                try {
                    Article.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            Iterator<Article> x = articles.descendingIterator();
                            while (x.hasNext()) {
                                final Article e = x.next();
                                e.persist();
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistArticlesInBatch failed");
                }
            }
        }
    }

    /**
     * Collection counterpart, also persisted from tail to head.
     */
    public void persistCollectionsInBatch(final LinkedList<Collection> collections) {
        if (collections != null && !collections.isEmpty()) {
            synchronized (Collection.DATABASE_LOCK) {
                try {
                    Collection.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            Iterator<Collection> x = collections.descendingIterator();
                            while (x.hasNext()) {
                                final Collection e = x.next();
                                e.persist();
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistCollectionsInBatch failed");
                }
            }
        }
    }

    /**
     * Banner counterpart, also persisted from tail to head.
     */
    public void persistBannersInBatch(final LinkedList<Banner> banners) {
        if (banners != null && !banners.isEmpty()) {
            synchronized (Banner.DATABASE_LOCK) {
                try {
                    Banner.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            Iterator<Banner> x = banners.descendingIterator();
                            while (x.hasNext()) {
                                final Banner e = x.next();
                                e.persist();
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistBannersInBatch failed");
                }
            }
        }
    }

    /**
     * Splits mixed content elements by type and hands each list to its batch writer. Types are
     * tested in the order Article, Collection, Banner, so an element that matches several goes
     * into the first list. Elements of any other type are logged and dropped.
     */
    public void persistContentElementsInBatch(final List<ContentElement> contentElements) {
        if (contentElements != null && !contentElements.isEmpty()) {
            final LinkedList<Article> articleList = new LinkedList<>();
            final LinkedList<Collection> collectionList = new LinkedList<>();
            final LinkedList<Banner> bannerList = new LinkedList<>();
            for (ContentElement element : contentElements) {
                if (element instanceof Article) {
                    articleList.add((Article) element);
                } else if (element instanceof Collection) {
                    collectionList.add((Collection) element);
                } else if (element instanceof Banner) {
                    bannerList.add((Banner) element);
                } else {
                    DpsLog.w(DpsLogCategory.DATABASE, "persistContentElementsInBatch unrecognized ContentElement type");
                }
            }
            // Articles, then collections, then banners are written, each in its own batch and
            // under its own lock, so a failure in one type does not stop the others. An empty list
            // returns at once.
            persistArticlesInBatch(articleList);
            persistCollectionsInBatch(collectionList);
            persistBannersInBatch(bannerList);
        }
    }
}
