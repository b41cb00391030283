/*
 * Finds stored model entities or builds new ones: publications, articles, banners, collections and
 * their filtered variants, layouts, card templates, shared resources, join rows, paged chunks,
 * entitlements and preflight accounts. The getOrCreate methods ask the type's DAO for the id
 * "<Type>::::" plus the descriptor's self href. They build a new object only when nothing comes
 * back, when the query throws SQLException, or, for some types, when the descriptor is sideloaded.
 * Most new objects are passed to the injected ObjectGraph and then to postConstruct. Lookups keyed
 * by href run under a per-type lock object of the factory, with the model class's DATABASE_LOCK
 * taken inside it for the DAO call. Shells built from a bare entity name get their href from
 * HttpUtils and their URN from generateEntityId.
 */
package com.cynovia.sitibv.dpp.russianews.model.factory;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionChunks;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollectionChunks;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollectionData;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.PagedChunk;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.enums.EntityType;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.LayoutCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount;
import com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.BannerDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ElementsDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LayoutDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.PublicationDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.model.vo.SharedResourceDescriptor;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.ObjectGraph;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * As a singleton, the graph hands out one instance, so the lock objects below are shared by every
 * caller that gets the factory from it.
 */
@Singleton
public class EntityFactory {

    /**
     * Every entity built here is injected from this graph before its postConstruct runs.
     */
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * Supplies the segment name, project id and publication href used to build hrefs and ids.
     */
    @Inject
    SettingsService _settingsService;

    /**
     * Builds entity hrefs and expands the URI templates used by generateEntityId and
     * generateVersionedHref.
     */
    @Inject
    HttpUtils _httpUtils;

    // lock object to use for all calls to create an EDS entity
    private final Object _articleLock = new Object();
    /**
     * Each lock is taken as the outer lock, with the model class's DATABASE_LOCK nested inside it,
     * so new code that takes both should take them in the same order.
     */
    private final Object _bannerLock = new Object();
    private final Object _cardLock = new Object();
    private final Object _layoutCardTemplateLock = new Object();
    private final Object _collectionLock = new Object();
    private final Object _filteredCollectionDataLock = new Object();
    private final Object _filteredCollectionLock = new Object();
    /**
     * Only createCollectionElementForSideloading takes this lock; createCollectionElement builds
     * without it.
     */
    private final Object _collectionElementLock = new Object();
    private final Object _layoutLock = new Object();
    private final Object _publicationLock = new Object();
    /**
     * Guards only the read and sort in getPreflightMasterAccounts.
     */
    private final Object _preflightMasterAccountsLock = new Object();
    private final Object _sharedResourceLock = new Object();

    /**
     * Used by the injection adapter's get(). The injected fields are set after it returns, so they
     * are still null inside this constructor.
     */
    @Inject
    public EntityFactory() {
    }

    /**
     * Dispatches on the runtime type of the descriptor. A CollectionDescriptor yields the
     * FilteredCollection rather than the unfiltered Collection. Any other type, and null, returns
     * null.
     */
    public Entity<?> getOrCreateEntity(EntityDescriptor desc) {
        if(desc instanceof PublicationDescriptor){
            return getOrCreatePublication((PublicationDescriptor)desc);
        }
        if(desc instanceof ArticleDescriptor){
            return getOrCreateArticle((ArticleDescriptor)desc);
        }
        if(desc instanceof BannerDescriptor){
            return getOrCreateBanner((BannerDescriptor)desc);
        }
        if(desc instanceof CollectionDescriptor){
            return getOrCreateFilteredCollection((CollectionDescriptor)desc);
        }
        if(desc instanceof LayoutDescriptor){
            return getOrCreateLayout((LayoutDescriptor)desc);
        }
        if(desc instanceof CardTemplateDescriptor){
            return getOrCreateCardTemplate((CardTemplateDescriptor)desc);
        }
        return null;
    }

    /**
     * Checks whether a row exists without loading it, using the same "<Type>::::" + selfHref key
     * as the getOrCreate methods. Banner descriptors and unlisted types fall through and return
     * false. A SQLException is logged and also reported as false.
     */
    public boolean hasEntity(EntityDescriptor desc) {
        boolean isEntityFound = false;

        try {
            if(desc instanceof PublicationDescriptor){
                synchronized(Publication.DATABASE_LOCK) {
                    isEntityFound = Publication.getDao().idExists("Publication::::" + desc.selfHref);
                }
            }
            else if(desc instanceof ArticleDescriptor){
                synchronized(Article.DATABASE_LOCK) {
                    isEntityFound = Article.getDao().idExists("Article::::" + desc.selfHref);
                }
            }
            else if(desc instanceof CollectionDescriptor){
                synchronized(Collection.DATABASE_LOCK) {
                    isEntityFound = Collection.getDao().idExists("Collection::::" + desc.selfHref);
                }
            }
            else if(desc instanceof LayoutDescriptor){
                synchronized(Layout.DATABASE_LOCK) {
                    isEntityFound = Layout.getDao().idExists("Layout::::" + desc.selfHref);
                }
            }
            else if(desc instanceof CardTemplateDescriptor){
                synchronized(CardTemplate.DATABASE_LOCK) {
                    isEntityFound = CardTemplate.getDao().idExists("CardTemplate::::" + desc.selfHref);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Entity for the database");
        }

        return isEntityFound;
    }

    /**
     * Loads the unfiltered collection and asks it for a filtered variant. The visibility hash is
     * passed only when the descriptor is filterable, and null otherwise. A missing collection or a
     * SQL failure gives false.
     */
    public boolean hasFilteredCollection(CollectionDescriptor desc) {
        boolean hasFilteredCollection = false;
        try {
            synchronized(Collection.DATABASE_LOCK) {
                Collection unfilteredCollection = Collection.getDao().queryForId("Collection::::" + desc.selfHref);

                if (unfilteredCollection != null) {
                    String visibilityHash = desc.isFilterable() ? desc.contentVisibilityResponse.hash : null;

                    hasFilteredCollection = unfilteredCollection.hasFilteredCollection(visibilityHash);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Collection for the database");
        }

        return hasFilteredCollection;
    }

    /**
     * Create shell Publication
     */
    public Publication createPublication(String projectId, String selfHref) {

        // The self link points at the configured publication href, while selfHref comes from the
        // caller. For example, projectId "p1" gives name, publicationId "p1" and entityId
        // "urn:p1".
        PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();

        shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
        LinkDescriptor ld = new LinkDescriptor();
        ld.name = "self";
        ld.href = _settingsService.getPublicationHref();
        shellPublicationDescriptor.links.put(ld.name, ld);

        shellPublicationDescriptor.isShell = true;
        shellPublicationDescriptor.name = projectId;
        shellPublicationDescriptor.entityId = "urn:" + projectId;
        shellPublicationDescriptor.publicationId = projectId;
        shellPublicationDescriptor.selfHref = selfHref;

        // Goes straight to creation with no DAO lookup, so a new object is built even when one
        // with this href is already stored.
        return createPublication(shellPublicationDescriptor);
    }

    /**
     * Returns the stored Publication or builds one from desc. A SQLException during the lookup is
     * swallowed and treated as not found, which leads to a fresh object.
     */
    public Publication getOrCreatePublication(PublicationDescriptor desc) {

        // _publicationLock is held across lookup and creation, with DATABASE_LOCK taken inside it;
        // createPublication takes _publicationLock again, which is reentrant.
        synchronized (_publicationLock) {
            Publication publication = null;
            synchronized(Publication.DATABASE_LOCK) {
                try {
                    publication = Publication.getDao().queryForId("Publication::::" + desc.selfHref);
                } catch (SQLException ignored) {
                }
            }
            if (publication == null) {
                publication = createPublication(desc);
            }
            return publication;
        }
    }

    /**
     * Injection runs before postConstruct, so postConstruct can rely on the injected fields.
     */
    private Publication createPublication(PublicationDescriptor publicationDescriptor) {

        synchronized (_publicationLock) {
            Publication newPublication = new Publication(publicationDescriptor);

            _applicationGraph.inject(newPublication);
            newPublication.postConstruct();

            return newPublication;
        }
    }

    /**
     * Builds a shell descriptor for the name. Its href comes from HttpUtils with the current
     * segment, and its id has the form "urn:{projectId}:{type}:{name}". Callers already hold
     * _articleLock, and taking it again here is reentrant.
     */
    private Article createArticle(String entityName) {

        synchronized (_articleLock) {
            ArticleDescriptor descriptor = new ArticleDescriptor();

            descriptor.isShell = true;
            descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName,
                _settingsService.getSegmentName());
            descriptor.entityId = generateEntityId(EntityType.ARTICLE, entityName);
            descriptor.name = entityName;

            return createArticle(descriptor);
        }
    }

    public Article getOrCreateArticle(String entityName) {

        synchronized (_articleLock) {
            Article article = null;
            // A null name skips the lookup. The shell then gets a null entityId, because
            // generateEntityId returns null for a null name.
            if (entityName != null) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        // This key is built with the same createGetEntityHref call and segment as
                        // the shell's selfHref in createArticle(String), so a stored shell for
                        // this name is found again.
                        article = Article.getDao().queryForId(
                                "Article::::" + _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName,
                                        _settingsService.getSegmentName()));
                    } catch (SQLException ignored) {
                    }
                }
            }
            if (article == null) {
                article = createArticle(entityName);
            }
            return article;
        }
    }

    /**
     * Takes no lock itself; both getOrCreateArticle overloads call it while holding _articleLock.
     */
    private Article createArticle(ArticleDescriptor articleDescriptor) {

        Article newArticle = new Article(articleDescriptor);

        _applicationGraph.inject(newArticle);
        newArticle.postConstruct();

        return newArticle;
    }

    public Article getOrCreateArticle(ArticleDescriptor articleDescriptor) {

        final Article article;

        synchronized (_articleLock) {
            Article refeshingArticle = null;

            // Sideloaded descriptors skip the lookup, so every call with one builds a new Article
            // even when the href is already stored.
            if (!articleDescriptor.isSideloaded) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        refeshingArticle = Article.getDao().queryForId("Article::::" + articleDescriptor.selfHref);
                    } catch (SQLException ignored) {
                    }
                }
            }
            if (refeshingArticle == null) {
                article = createArticle(articleDescriptor);
            } else {
                article = refeshingArticle;
            }
        }

        return article;
    }

    /**
     * Takes no lock itself. getOrCreateCollection calls it under _collectionLock, while
     * createSearch calls it under _filteredCollectionLock only.
     */
    private Collection createCollection(CollectionDescriptor collectionDescriptor) {

        Collection newCollection = new Collection(collectionDescriptor);

        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();

        return newCollection;
    }

    /**
     * Always builds a new object with no lookup, pairing an unfiltered collection with the data
     * for one filtered view of it.
     */
    public FilteredCollection createFilteredCollection(Collection unfilteredCollection, FilteredCollectionData filteredCollectionData) {
        FilteredCollection newCollection = new FilteredCollection(unfilteredCollection, filteredCollectionData);

        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();

        return newCollection;
    }

    public Collection getOrCreateCollection(CollectionDescriptor collectionDescriptor) {

        synchronized (_collectionLock) {
            Collection unfilteredCollection = null;

            // As with articles, a sideloaded descriptor always produces a new Collection.
            if (!collectionDescriptor.isSideloaded) {
                synchronized (Collection.DATABASE_LOCK) {
                    try {
                        unfilteredCollection = Collection.getDao().queryForId("Collection::::" + collectionDescriptor.selfHref);
                    } catch (SQLException ignored) {

                    }
                }
            }
            if (unfilteredCollection == null) {
                unfilteredCollection = createCollection(collectionDescriptor);
            }
            return unfilteredCollection;
        }
    }

    /**
     * Locks nest as _filteredCollectionLock, then _collectionLock inside getOrCreateCollection,
     * then Collection.DATABASE_LOCK. Which filtered variant is returned is decided by the
     * Collection itself.
     */
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor) {
        FilteredCollection filteredCollection;
        synchronized (_filteredCollectionLock) {
            Collection unfilteredCollection = getOrCreateCollection(collectionDescriptor);
            filteredCollection = unfilteredCollection.getOrCreateFilteredCollection(collectionDescriptor);
        }
        return filteredCollection;
    }

    /**
     * Builds a shell descriptor of type VIEW, with its href and URN derived from the name in the
     * same way as article shells.
     */
    public FilteredCollection getOrCreateFilteredCollection(String entityName) {

        CollectionDescriptor collectionDescriptor = new CollectionDescriptor();

        collectionDescriptor.isShell = true;
        collectionDescriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.VIEW, entityName,
            _settingsService.getSegmentName());
        collectionDescriptor.entityId = generateEntityId(EntityType.VIEW, entityName);
        collectionDescriptor.name = entityName;

        return getOrCreateFilteredCollection(collectionDescriptor);
    }

    /**
     * Unlike getOrCreateFilteredCollection, this never looks up a stored Collection, so every
     * search starts from a new one built from the descriptor.
     */
    public FilteredCollection createSearch(CollectionDescriptor collectionDescriptor) {
        FilteredCollection filteredCollection;
        synchronized (_filteredCollectionLock) {
            Collection unfilteredCollection = createCollection(collectionDescriptor);
            filteredCollection = unfilteredCollection.getOrCreateFilteredCollection(collectionDescriptor);
        }
        return filteredCollection;
    }

    private FilteredCollectionData createFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
        FilteredCollectionData filteredCollectionData = new FilteredCollectionData(collectionDescriptor);

        _applicationGraph.inject(filteredCollectionData);
        filteredCollectionData.postConstruct();

        return filteredCollectionData;
    }

    /**
     * The key here is FilteredCollection.generateId(descriptor) rather than a "Collection::::"
     * href, so each filtered variant of a collection has its own row. Sideloaded descriptors
     * always get new data.
     */
    public FilteredCollectionData getOrCreateFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
        synchronized (_filteredCollectionDataLock) {

            FilteredCollectionData filteredCollectionData = null;
            if (!collectionDescriptor.isSideloaded) {
                synchronized (FilteredCollectionData.DATABASE_LOCK) {
                    try {
                        filteredCollectionData = FilteredCollectionData.getDao().queryForId(FilteredCollection.generateId(collectionDescriptor));
                    } catch (SQLException ignored) {
                    }
                }
            }
            if (filteredCollectionData == null) {
                filteredCollectionData = createFilteredCollectionData(collectionDescriptor);
            }
            return filteredCollectionData;
        }

    }

    private Banner createBanner(BannerDescriptor bannerDescriptor) {
        Banner newBanner = new Banner(bannerDescriptor);

        _applicationGraph.inject(newBanner);
        newBanner.postConstruct();

        return newBanner;
    }

    /**
     * Same pattern as the other href lookups. Banners have no sideloaded bypass, so the DAO is
     * always queried first.
     */
    public Banner getOrCreateBanner(BannerDescriptor bannerDescriptor) {
        synchronized (_bannerLock) {
            Banner banner = null;
            synchronized (Banner.DATABASE_LOCK) {
                try {
                    banner = Banner.getDao().queryForId("Banner::::" + bannerDescriptor.selfHref);
                } catch (SQLException ignored) {
                }
            }
            if (banner == null) {
                banner = createBanner(bannerDescriptor);
            }
            return banner;
        }
    }

    /**
     * Builds a banner shell from the name in the same way as createArticle(String), with type
     * BANNER.
     */
    private Banner createBanner(String entityName) {

        synchronized (_bannerLock) {
            BannerDescriptor descriptor = new BannerDescriptor();

            descriptor.isShell = true;
            descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.BANNER, entityName,
                    _settingsService.getSegmentName());
            descriptor.entityId = generateEntityId(EntityType.BANNER, entityName);
            descriptor.name = entityName;

            return createBanner(descriptor);
        }
    }

    public Banner getOrCreateBanner(String entityName) {

        synchronized (_bannerLock) {
            Banner banner = null;
            // A null name skips the lookup and yields a shell whose entityId is null.
            if (entityName != null) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        banner = Banner.getDao().queryForId(
                                "Banner::::" + _httpUtils.createGetEntityHref(EntityType.BANNER, entityName,
                                        _settingsService.getSegmentName()));
                    } catch (SQLException ignored) {
                    }
                }
            }
            if (banner == null) {
                banner = createBanner(entityName);
            }
            return banner;
        }
    }

    private Layout createLayout(LayoutDescriptor layoutDescriptor) {
        Layout newLayout = new Layout(layoutDescriptor);

        _applicationGraph.inject(newLayout);
        newLayout.postConstruct();

        return newLayout;
    }

    /**
     * The catch sets the variable to null explicitly, since it has no initial value and must be
     * definitely assigned before the null check.
     */
    public Layout getOrCreateLayout(LayoutDescriptor layoutDescriptor) {

        final Layout layout;

        synchronized (_layoutLock) {
            Layout refeshingLayout;

            synchronized (Layout.DATABASE_LOCK) {
                try {
                    refeshingLayout = Layout.getDao().queryForId("Layout::::" + layoutDescriptor.selfHref);
                } catch (SQLException ignored) {
                    refeshingLayout = null;
                }
            }
            if (refeshingLayout == null) {
                layout = createLayout(layoutDescriptor);
            } else {
                layout = refeshingLayout;
            }
        }

        return layout;
    }

    /**
     * Same lookup-then-create pattern as getOrCreateLayout, keyed by "SharedResource::::" +
     * selfHref.
     */
    public SharedResource getOrCreateSharedResource(SharedResourceDescriptor sharedResourceDescriptor) {

        final SharedResource sharedResource;

        synchronized (_sharedResourceLock) {
            SharedResource refeshingSharedResource;

            synchronized (SharedResource.DATABASE_LOCK) {
                try {
                    refeshingSharedResource = SharedResource.getDao().queryForId("SharedResource::::" + sharedResourceDescriptor.selfHref);
                } catch (SQLException ignored) {
                    refeshingSharedResource = null;
                }
            }
            if (refeshingSharedResource == null) {
                sharedResource = createSharedResource(sharedResourceDescriptor);
            } else {
                sharedResource = refeshingSharedResource;
            }
        }

        return sharedResource;
    }

    private SharedResource createSharedResource(SharedResourceDescriptor sharedResourceDescriptor) {
        SharedResource newSharedResource = new SharedResource(sharedResourceDescriptor);

        _applicationGraph.inject(newSharedResource);
        newSharedResource.postConstruct();

        return newSharedResource;
    }

    /**
     * Always builds a new join row linking an article to a shared resource for the given resource,
     * with no lookup.
     */
    public ArticleSharedResource createArticleSharedResource(Article article, Resource resource, SharedResource sharedResource) {
        ArticleSharedResource articleSharedResource = new ArticleSharedResource(article, resource, sharedResource);

        _applicationGraph.inject(articleSharedResource);
        articleSharedResource.postConstruct();

        return articleSharedResource;
    }

    /**
     * Differs from createCollectionElementForSideloading in the sortValue and cardTemplate it
     * passes and in the final argument, true here and false there. It takes no lock.
     */
    public CollectionElement createCollectionElement(Collection collection, ContentElement<?> element, int chunkId, int chunkIndex,
                                                     String sortValue, CardTemplate cardTemplate) {
        CollectionElement collectionElement = new CollectionElement(collection, element, chunkId, chunkIndex, sortValue, cardTemplate, true);

        _applicationGraph.inject(collectionElement);
        collectionElement.postConstruct();

        return collectionElement;
    }

    public CollectionElement createCollectionElementForSideloading(Collection collection, ContentElement<?> element, int chunkId, int
            chunkIndex) {
        synchronized (_collectionElementLock) {
            CollectionElement collectionElement = new CollectionElement(collection, element, chunkId, chunkIndex, null, null, false);
            _applicationGraph.inject(collectionElement);
            collectionElement.postConstruct();

            return collectionElement;
        }
    }

    private CardTemplate createCardTemplate(CardTemplateDescriptor desc) {
        CardTemplate cardTemplate = new CardTemplate(desc);

        _applicationGraph.inject(cardTemplate);
        cardTemplate.postConstruct();

        return cardTemplate;
    }

    /**
     * Same pattern as getOrCreateBanner, keyed by "CardTemplate::::" + selfHref.
     */
    public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc) {
        synchronized (_cardLock) {
            CardTemplate cardTemplate = null;
            synchronized (CardTemplate.DATABASE_LOCK) {
                try {
                    cardTemplate = CardTemplate.getDao().queryForId("CardTemplate::::" + desc.selfHref);
                } catch (SQLException ignored) {
                }
            }
            if (cardTemplate == null) {
                cardTemplate = createCardTemplate(desc);
            }

            return cardTemplate;

        }
    }

    private LayoutCardTemplate createLayoutCardTemplate(Layout layout, CardTemplate cardTemplate) {
        LayoutCardTemplate newLayoutCardTemplate = new LayoutCardTemplate(layout, cardTemplate);

        _applicationGraph.inject(newLayoutCardTemplate);
        newLayoutCardTemplate.postConstruct();

        return newLayoutCardTemplate;
    }

    /**
     * Looks up the join row by its two foreign-key columns rather than by an href, comparing
     * against the layout and card template objects. queryForFirst returns the first match, or null
     * when there is none.
     */
    public LayoutCardTemplate getOrCreateLayoutCardTemplate(Layout layout, CardTemplate cardTemplate) {

        synchronized (_layoutCardTemplateLock) {
            LayoutCardTemplate layoutCardTemplate = null;
            synchronized (LayoutCardTemplate.DATABASE_LOCK) {
                try {
                    layoutCardTemplate = LayoutCardTemplate.getDao().queryBuilder().where().eq("layoutId", layout)
                            .and().eq("cardTemplateId", cardTemplate).queryForFirst();
                } catch (SQLException ignored) {
                }
            }
            if (layoutCardTemplate == null) {
                layoutCardTemplate = createLayoutCardTemplate(layout, cardTemplate);
            }
            return layoutCardTemplate;
        }
    }

    /**
     * Unlike the other builders, this one does no graph injection or postConstruct; the
     * SignalFactory it needs is passed straight into the constructor.
     */
    public FilteredCollectionChunks createFilteredCollectionChunks(CollectionChunks unfilteredCollectionChunks, Map<String,
            Boolean> visibilityMap, SignalFactory signalFactory) {

        FilteredCollectionChunks filteredCollectionChunks = new FilteredCollectionChunks(unfilteredCollectionChunks,
                visibilityMap, signalFactory);

        return filteredCollectionChunks;
    }

    /**
     * Injected but not post-constructed.
     */
    public CollectionChunks createCollectionChunks(Collection collection) {
        CollectionChunks chunks = new CollectionChunks(collection);
        _applicationGraph.inject(chunks);

        return chunks;
    }

    /**
     * Builds a chunk with the flag true, then injects, post-constructs and persists it at once. A
     * failed persist is only logged, and the chunk is still returned.
     */
    private PagedChunk createSignalingChunk(CollectionChunks chunks) {

        PagedChunk chunk = new PagedChunk(chunks, true);
        _applicationGraph.inject(chunk);
        chunk.postConstruct();
        try {
            chunk.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
        }

        return chunk;
    }

    public PagedChunk createSignalingChunk(CollectionChunks chunks, ElementsDescriptor descriptor) {

        PagedChunk chunk = createSignalingChunk(chunks);

        // The chunk is persisted twice: once empty inside createSignalingChunk, and again here
        // after init fills it from the descriptor.
        chunk.init(descriptor);

        try {
            chunk.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
        }

        return chunk;
    }

    public PagedChunk createSignalingChunk(CollectionChunks chunks, List<CollectionElement> elements) {

        PagedChunk chunk = createSignalingChunk(chunks);

        // Same double persist as the descriptor overload, but the chunk is filled from elements
        // that already exist.
        chunk.init(elements);
        try {
            chunk.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
        }

        return chunk;
    }

    public Entitlement createEntitlement(EntitlementDescriptor entitlementDescriptor) {
        Entitlement entitlement = new Entitlement(entitlementDescriptor);

        _applicationGraph.inject(entitlement);
        entitlement.postConstruct();

        return entitlement;
    }

    /**
     * Builds an Entitlement with a null descriptor, injected but without postConstruct.
     */
    public Entitlement createNonEntitlement() {
        Entitlement entitlement = new Entitlement(null);

        _applicationGraph.inject(entitlement);

        return entitlement;
    }

    public <T extends Entity> UnversionedReference<T> createUnversionedReference(String entityId, T currentVersion) {
        UnversionedReference<T> ref = new UnversionedReference<T>(entityId, currentVersion);

        _applicationGraph.inject(ref);
        ref.postConstruct();

        return ref;
    }

    /**
     * The key is the raw entityId with no type prefix. A stored reference is cast to the caller's
     * type without any check. Null is returned when nothing is stored and currentVersion is null,
     * or when the query fails. Creation happens inside DATABASE_LOCK.
     */
    public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(String entityId, T currentVersion) {
        synchronized(UnversionedReference.DATABASE_LOCK) {
            try {
                UnversionedReference<?> ref = UnversionedReference.getDao().queryForId(entityId);
                if(ref != null) {
                    return (UnversionedReference<T>)ref;
                }
                else if(currentVersion == null) {
                    return null;
                }
                else {
                    return createUnversionedReference(entityId, currentVersion);
                }
            } catch (SQLException e) {
                return null;
            }
        }
    }

    public MasterAccount createMasterAccount(String id, String title, ArrayList<String> permissions,
                                             ArrayList<PreflightPublication> publications) {
        MasterAccount masterAccount = new MasterAccount(id, title, permissions, publications);
        _applicationGraph.inject(masterAccount);
        masterAccount.postConstruct();

        return masterAccount;
    }

    /**
     * Plain construction with no injection or postConstruct.
     */
    public PreflightPublication createPreflightPublication(String id, String title, String name, String publicationLink, ArrayList<String> permissions) {
        return new PreflightPublication(id, title, name, publicationLink, permissions);
    }
    /**
     * Returns null when the query fails. Otherwise the DAO's list is sorted in place by
     * MasterAccount's natural order and returned.
     */
    public List<MasterAccount> getPreflightMasterAccounts(){
        synchronized (_preflightMasterAccountsLock) {
            List<MasterAccount> accounts = null;

            synchronized (MasterAccount.DATABASE_LOCK) {
                try {
                    accounts = MasterAccount.getDao().queryForAll();
                } catch(SQLException ignored) {
                }
            }

            if(accounts != null && !accounts.isEmpty()) {
                Collections.sort(accounts);
            }

            return accounts;
        }
    }

    /**
     * @param entityId URN ID of EDS Entity
     * @param versionId Version Id associated with EDS Entity
     */
    public String generateVersionedHref(String entityId, String versionId) {
        String historicalHref = null;
        // Only a URN that splits into exactly four parts is expanded. For example,
        // "urn:p1:article:story" with version "v2" gives
        // "/publication/p1/<type>/story;version=v2?deviceSegment=<segment>". Any other number of
        // parts, such as a name containing a colon, returns null.
        String[] stringTokens = entityId.split(":");
        if(stringTokens != null && stringTokens.length == 4) {
            String projectId = stringTokens[1];
            EntityType entityType = EntityType.parse(stringTokens[2]);
            String entityName = stringTokens[3];{

                Map<String, String> map = new HashMap<String, String>();
                map.put("publicationId", projectId);
                // The type segment comes from the parsed EntityType in lowercase, not from the raw
                // token.
                map.put("entityType", entityType.toEdsIdString().toLowerCase());
                map.put("entityName", entityName);
                map.put("deviceSegment", _settingsService.getSegmentName());
                map.put("version", versionId);

                historicalHref = _httpUtils.expandTemplates("/publication/{publicationId}/{entityType}/{entityName};version={version}?deviceSegment={deviceSegment}", map);

                // Only VIEW hrefs get HttpUtils' embed-all parameter added.
                if (entityType == EntityType.VIEW) {
                    historicalHref = _httpUtils.includeEmbedAllParam(historicalHref);
                }
            }
        }

        return historicalHref;
    }

    /**
     * Returns null when either argument is null. Otherwise it returns "urn:{projectId}:{lowercased
     * type}:{name}", the four-part form that generateVersionedHref splits apart again.
     */
    public String generateEntityId(EntityType entityType, String entityName) {
        String entityId = null;

        if (entityType != null && entityName != null) {

            Map<String, String> map = new HashMap<String, String>();
            map.put("publicationId", _settingsService.getProjectId());
            map.put("entityType", entityType.toEdsIdString().toLowerCase());
            map.put("entityName", entityName);

            entityId = _httpUtils.expandTemplates("urn:{publicationId}:{entityType}:{entityName}", map);
        }

        return entityId;
    }
}
