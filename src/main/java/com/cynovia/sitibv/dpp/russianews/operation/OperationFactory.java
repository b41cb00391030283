/*
 * Creates the app's operations: sign-in and sign-out, manifest, article and shared-resource
 * download and parse, refresh and update checks, collection loading, purging, entitlement and
 * offer refresh, purchase, pinning and prefetch. Each create method constructs the operation,
 * sometimes passing in dependencies held by this singleton. It then calls _applicationGraph.inject
 * to fill the operation's own fields and, in every method except the last, calls postConstruct,
 * which builds on those injected fields. It then ties the operation to an owner, usually the model
 * object the operation works on. createDownloadAndParseArticlesJsonOperation stops after injection
 * and sets neither postConstruct nor an owner.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleManifestXmlReader;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleXmlReader;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.FolioXmlReader;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonReader;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleSharedResourcesDownloadOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleUpdateAndDownloadOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleUpdateOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestJsonDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestJsonParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SetArticleSharedResourcesOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceDownloadOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceJsonDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceJsonParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourcesDownloadOperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionElementsDownloadOperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.NothingToLoadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.ClearPinFlagsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionArticlesOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionBrowsePageOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionPagedChunksOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinInProgressOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinnedOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinnedWithErrorOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.UnpinCollectionOperation;
import com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchCardOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.purge.AbstractPurgeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.ArticlePurgeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.CollectionPurgeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.SharedResourcePurgeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.UpdateAccessedTimeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.CollectionRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.LayoutRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.SearchRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.CollectionUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.CollectionVisibilityCheckOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.PublicationUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DownloadAndParseArticlesJsonOperation;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * As a graph singleton, the same instances in the fields below go to every operation that gets
 * them through its constructor.
 */
@Singleton
public class OperationFactory {
    /**
     * The application graph itself. Every create method injects its new operation through it.
     */
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * The fields from here down are injected into the factory so that some create methods can hand
     * them to operation constructors. For example, createManifestXmlParse passes _fileUtils,
     * _databaseUtils, _streamFactory and _manifestXmlReader.
     */
    @Inject
    DpsDownloadManager _downloadManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    ArticleXmlReader _articleXmlReader;
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    ArticleManifestXmlReader _manifestXmlReader;
    @Inject
    ManifestJsonReader _manifestJsonReader;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;


    /**
     * Takes no arguments because the injector sets every field after construction.
     */
    @Inject
    public OperationFactory() {
    }

    public SignInOperation createSignIn(AuthenticationModel authenticationModel, String deviceId, String isslSessionCookie) {
        // The device id and session cookie go straight into the operation's constructor and are
        // not kept by the factory.
        SignInOperation operation = new SignInOperation(deviceId, isslSessionCookie);

        //inject the fields
        _applicationGraph.inject(operation);
        // postConstruct is called only after inject, because it sets the operation up from the
        // injected fields. Swapping the two would run that setup before those fields are set.
        operation.postConstruct();

        // The authentication model, not an entity, becomes the owner. The one-argument setOwner is
        // used here, whereas most entity-owned operations also pass true.
        operation.setOwner(authenticationModel);

        return operation;
    }

    public SignOutOperation createSignOut(AuthenticationModel authenticationModel) {
        // Same steps as sign-in but with no credentials, and owned by the same authentication
        // model.
        SignOutOperation operation = new SignOutOperation();
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(authenticationModel);

        return operation;
    }

    public ManifestXmlParseOperation createManifestXmlParse(Article article) {
        // The XML parse is the only manifest parse that also receives _databaseUtils. The JSON
        // parse gets only file, stream and reader helpers.
        ManifestXmlParseOperation operation = new ManifestXmlParseOperation(article, _fileUtils, _databaseUtils, _streamFactory, _manifestXmlReader);

        //inject the fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(article, true);

        return operation;
    }

    public ManifestXmlDownloadOperation createManifestXmlDownload(Article article, Collection containerCollection) throws IOException {
        // An IOException raised while building the operation is passed to the caller unchanged.
        // The download manager, thread utilities and settings come from this factory.
        ManifestXmlDownloadOperation operation = new ManifestXmlDownloadOperation(article, containerCollection, _downloadManager, _threadUtils, _settingsService);

        //inject the fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(article, true);

        return operation;
    }

    public ArticleDownloadAndParseOperation createArticleDownloadAndParse(Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // Ten constructor arguments: the article, the listener and eight dependencies held here.
        // They cover downloading (manager, threads, settings) and parsing (file and stream
        // helpers, article and folio readers, view utils).
        ArticleDownloadAndParseOperation operation = new ArticleDownloadAndParseOperation(article, progressListener, _downloadManager, _threadUtils, _settingsService, _fileUtils, _streamFactory, _articleXmlReader, _folioXmlReader, _articleViewUtils);

        //inject fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(article, true);

        return operation;
    }

    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> entity) {
        // Refresh operations for entities, collections and layouts take only the model object and
        // get everything else through injection. Each is owned by the object it refreshes, with
        // the true flag.
        EntityRefreshOperation operation = new EntityRefreshOperation(entity);
        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(entity, true);

        return operation;
    }

    public CollectionRefreshOperation createCollectionRefreshOperation(Collection collection) {
        CollectionRefreshOperation operation = new CollectionRefreshOperation(collection);
        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public SearchRefreshOperation createSearchRefreshOperation(Collection collection) {
        // The only refresh operation that also receives the search and collection analytics events
        // through its constructor.
        SearchRefreshOperation operation = new SearchRefreshOperation(collection, _searchEvents, _collectionEvents);

        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public LayoutRefreshOperation createLayoutRefreshOperation(Layout layout) {
        // Follows the same steps as the entity and collection refresh methods, but for a Layout.
        LayoutRefreshOperation operation = new LayoutRefreshOperation(layout);
        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(layout, true);

        return operation;
    }

    /**
     * The operation is built from a wildcard reference using the raw constructor, which is why the
     * unchecked warning is suppressed. The caller gets the raw EntityUpdateCheckOperation type
     * back.
     */
    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> entity) {
        //noinspection unchecked
        EntityUpdateCheckOperation<?> operation = new EntityUpdateCheckOperation(entity);
        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(entity, true);

        return operation;
    }

    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> publication) {
        // The update check is owned by the publication reference, not by a loaded Publication.
        PublicationUpdateCheckOperation operation = new PublicationUpdateCheckOperation(publication);
        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(publication, true);

        return operation;
    }

    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection, boolean forceRecurseInNoSignatureCase, boolean forceVisibilityCheck) {
        // Both flags are passed to the constructor unchanged and the factory does not read them.
        // The owner is the reference to the filtered collection.
        CollectionUpdateCheckOperation operation = new CollectionUpdateCheckOperation(collection, forceRecurseInNoSignatureCase, forceVisibilityCheck);
        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection) {
        // Shares its owner type with the update check: a reference to a FilteredCollection.
        CollectionVisibilityCheckOperation operation = new CollectionVisibilityCheckOperation(collection);
        //this injects current resources
        _applicationGraph.inject(operation);
        //this sets up from resources injected above
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption loadMoreOption) {
        // Owned by the paged chunk it loads more of, not by a collection, with the load-more
        // option passed through unchanged.
        CollectionLoadMoreElementsOperation operation = new CollectionLoadMoreElementsOperation(elements, loadMoreOption);

        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(elements, true);

        return operation;
    }

    /**
     * Owned by an owner of its own: there is no entity to load into.
     */
    public NothingToLoadOperation createNothingToLoadOperation(String source) {
        NothingToLoadOperation operation = new NothingToLoadOperation(source);

        _applicationGraph.inject(operation);
        operation.postConstruct();

        // The delegate is given null, whereas the other create methods pass an existing object as
        // owner. The source string is the operation's only input.
        operation.setOwner(new OperationOwnerDelegate(null));

        return operation;
    }

    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
        // Owned by the collection being loaded, with the LoadAtTarget passed through unchanged.
        CollectionLoadElementsOperation operation = new CollectionLoadElementsOperation(collection, loadAtTarget);

        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public OperationList createArticleUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement, Article article, boolean isPrefetch) {
        // Operation lists and buckets are always owned through the one-argument setOwner, never
        // with the true flag. The method returns the OperationList base type.
        ArticleUpdateAndDownloadOperationList operationList = new ArticleUpdateAndDownloadOperationList(collection, collectionElement, article, isPrefetch);
        _applicationGraph.inject(operationList);
        operationList.postConstruct();

        operationList.setOwner(article);

        return operationList;
    }

    public OperationList createArticleUpdateOperationList(Article article, Collection containerCollection) {
        // Owned by the article it updates. The container collection only goes to the constructor.
        ArticleUpdateOperationList operationList = new ArticleUpdateOperationList(article, containerCollection);
        _applicationGraph.inject(operationList);
        operationList.postConstruct();

        operationList.setOwner(article);

        return operationList;
    }

    public OperationBucket createArticleDownloadAndParseOperationBucket(Article article, CollectionElement collectionElement, boolean isPrefetch) {
        // The factory takes the article first, but the bucket's constructor takes the collection
        // element first, so the two arguments swap places here.
        ArticleDownloadAndParseOperationBucket operationBucket = new ArticleDownloadAndParseOperationBucket(collectionElement, article, isPrefetch);
        _applicationGraph.inject(operationBucket);
        operationBucket.postConstruct();

        operationBucket.setOwner(article);

        return operationBucket;
    }

    public OperationList createArticleDownloadAndParseOperationList(Article article, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {
        // Passes this factory into the list, giving the list access to the same create methods and
        // shared dependencies.
        ArticleDownloadAndParseOperationList operationList = new ArticleDownloadAndParseOperationList(article, collectionElement, progressListener, isPrefetch, this);
        _applicationGraph.inject(operationList);
        operationList.postConstruct();

        operationList.setOwner(article);

        return operationList;
    }

    public AbstractPurgeOperation createPurgeOperation(Purgeable purgeable) {
        // Picks the purge operation by runtime type, testing Article, then SharedResource, then
        // Collection. A Collection is cast to FilteredCollection, so it must be one for the cast
        // to succeed. A null purgeable fails every instanceof test and then throws
        // NullPointerException at getClass while the error message is built.
        AbstractPurgeOperation operation;
        
        if (purgeable instanceof Article) {
            operation = new ArticlePurgeOperation((Article) purgeable);
        } else if (purgeable instanceof SharedResource) {
            operation = new SharedResourcePurgeOperation((SharedResource) purgeable);
        } else if (purgeable instanceof Collection) {
            operation = new CollectionPurgeOperation((FilteredCollection) purgeable);
        } else {
            throw new IllegalArgumentException("Unhandled purgeable type " + purgeable.getClass().getSimpleName());
        }
        
        // Injection, setup and ownership run only once a concrete operation exists. Unhandled
        // types leave through the exception above and create nothing.
        _applicationGraph.inject(operation);
        operation.postConstruct();
        
        operation.setOwner(purgeable, true);
        
        return operation;
    }

    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable purgeable, long accessedTime) {
        // The accessed time is passed through exactly as given. The owner is the purgeable itself,
        // the same owner a purge of that object would get.
        UpdateAccessedTimeOperation operation = new UpdateAccessedTimeOperation(purgeable, accessedTime);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(purgeable, true);

        return operation;
    }

    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> contentElement) {
        // Owned by the content element with the true flag. Offer refresh below uses the
        // one-argument form.
        RefreshEntitlementsOperation operation = new RefreshEntitlementsOperation(contentElement);

        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(contentElement, true);

        return operation;
    }

    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> contentElement) {
        // The same steps as entitlement refresh, except for the one-argument setOwner.
        RefreshOffersOperation operation = new RefreshOffersOperation(contentElement);

        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(contentElement);

        return operation;
    }

    public PurchaseOperation createPurchaseOperation(ContentElement<?> contentElement, String purchaseOfferId, DpsActivity activity) {
        // The activity and offer id go into the constructor, and the owner is the content element
        // being purchased.
        PurchaseOperation operation = new PurchaseOperation(contentElement, purchaseOfferId, activity);

        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(contentElement, true);

        return operation;
    }

    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article article) {
        // Product-id refresh is owned by the article with the true flag, like the manifest XML
        // operations.
        RefreshProductIdsOperation operation = new RefreshProductIdsOperation(article);

        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(article, true);

        return operation;
    }

    public OperationList createArticleSharedResourcesDownloadOperationList(Article article, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {
        // The list takes the article, collection element, listener and prefetch flag but no
        // factory reference, unlike the download-and-parse list.
        ArticleSharedResourcesDownloadOperationList operationList = new ArticleSharedResourcesDownloadOperationList(article, collectionElement, progressListener, isPrefetch);

        _applicationGraph.inject(operationList);
        operationList.postConstruct();

        operationList.setOwner(article);

        return operationList;
    }

    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(Article article, Collection containerCollection) throws IOException {
        // The JSON download gets the same three dependencies as the XML download but uses the
        // one-argument setOwner.
        ManifestJsonDownloadOperation operation = new ManifestJsonDownloadOperation(article, containerCollection, _downloadManager, _threadUtils, _settingsService);

        //inject the fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(article);

        return operation;
    }

    public ManifestJsonParseOperation createManifestJsonParseOperation(Article article) {
        // Uses the same ManifestJsonReader as the shared-resource JSON parse, and gets no database
        // helper.
        ManifestJsonParseOperation operation = new ManifestJsonParseOperation(article, _fileUtils, _streamFactory, _manifestJsonReader);

        //inject the fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(article);

        return operation;
    }


    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection containerCollection, Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        // Owned by the article whose shared resources it gathers. The collection and listener are
        // passed through unchanged.
        SharedResourcesDownloadOperationBucket operationBucket = new SharedResourcesDownloadOperationBucket(containerCollection, article, progressListener);

        _applicationGraph.inject(operationBucket);
        operationBucket.postConstruct();

        operationBucket.setOwner(article);

        return operationBucket;
    }

    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(Collection containerCollection, ArticleSharedResource articleSharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        // Owned by the ArticleSharedResource join object rather than by the article or the
        // resource on its own.
        SharedResourceDownloadOperationList operationList = new SharedResourceDownloadOperationList(containerCollection, articleSharedResource, progressListener);

        _applicationGraph.inject(operationList);
        operationList.postConstruct();

        operationList.setOwner(articleSharedResource);

        return operationList;
    }

    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection containerCollection, Article article, SharedResource sharedResource) throws IOException {
        // Unlike the manifest downloads, the shared-resource JSON download also receives the
        // background executor.
        SharedResourceJsonDownloadOperation operation = new SharedResourceJsonDownloadOperation(containerCollection, article, sharedResource, _downloadManager, _threadUtils, _executor, _settingsService);

        //inject the fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(sharedResource, true);

        return operation;
    }

    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource) {
        // Owned by the shared resource, with the true flag.
        SharedResourceJsonParseOperation operation = new SharedResourceJsonParseOperation(sharedResource, _fileUtils, _streamFactory, _manifestJsonReader);

        //inject the fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(sharedResource, true);

        return operation;
    }

    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // Takes the same factory-held helpers as the JSON download, in a different constructor
        // order: manager, executor, threads, settings.
        SharedResourceDownloadOperation operation = new SharedResourceDownloadOperation(sharedResource, progressListener, _downloadManager, _executor, _threadUtils, _settingsService);

        //inject the fields
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(sharedResource, true);

        return operation;
    }

    public SetArticleSharedResourcesOperation createSetArticleSharedResourcesOperation(Article article) {
        // Takes only the article. Everything else arrives through injection.
        SetArticleSharedResourcesOperation operation = new SetArticleSharedResourcesOperation(article);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(article, true);

        return operation;
    }

    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection collection, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // The only create method that passes _deviceUtils to an operation.
        PinCollectionBrowsePageOperation operation = new PinCollectionBrowsePageOperation(collection, progressListener, _downloadManager, _executor, _threadUtils, _settingsService, _deviceUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public PinCollectionOperationList createPinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection) {
        // Owned by the collection being pinned. The collection element only goes to the
        // constructor.
        PinCollectionOperationList operationList = new PinCollectionOperationList(collectionElement, collection);

        _applicationGraph.inject(operationList);
        operationList.postConstruct();

        operationList.setOwner(collection);

        return operationList;
    }

    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection collection) {
        // The pin-state operations in this group take only the filtered collection and are owned
        // by it with the true flag.
        SetPinInProgressOperation operation = new SetPinInProgressOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection collection) {
        // Same steps as setting pin-in-progress, with the owner taken from the collection.
        SetPinnedOperation operation = new SetPinnedOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection collection) {
        // Same steps as the other pin-state setters, for the case the operation's name describes.
        SetPinnedWithErrorOperation operation = new SetPinnedWithErrorOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection collection) {
        // Owned by the same filtered collection whose pin flags it changes.
        ClearPinFlagsOperation operation = new ClearPinFlagsOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection) {
        // The only create method that passes _signalFactory to an operation.
        PinCollectionArticlesOperation operation = new PinCollectionArticlesOperation(collectionElement, collection, _signalFactory);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection collection) {
        // Takes only the collection. Chunk handling comes from injected fields.
        PinCollectionPagedChunksOperation operation = new PinCollectionPagedChunksOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection collection) {
        // Same steps as the pin-state setters, owned by the collection being unpinned.
        UnpinCollectionOperation operation = new UnpinCollectionOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();

        operation.setOwner(collection, true);

        return operation;
    }

    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection) {
        // Owned by the filtered collection, even though the collection element is passed in as
        // well.
        CollectionElementsDownloadOperationBucket operationBucket = new CollectionElementsDownloadOperationBucket(collectionElement, collection);
        _applicationGraph.inject(operationBucket);
        operationBucket.postConstruct();

        operationBucket.setOwner(collection);

        return operationBucket;
    }

    public OperationList createPrefetchCardOperationsList(Card prefetchCard) {
        // Passes this factory into the list. The owner is the card's content element rather than
        // the card, so the card must not be null.
        PrefetchCardOperationList operationList = new PrefetchCardOperationList(prefetchCard, this);
        _applicationGraph.inject(operationList);
        operationList.postConstruct();

        operationList.setOwner(prefetchCard.getContentElement());

        return operationList;
    }

    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation() {
        DownloadAndParseArticlesJsonOperation operation = new DownloadAndParseArticlesJsonOperation();
        // Stops after injection: unlike every other create method here, it calls neither
        // postConstruct nor setOwner.
        _applicationGraph.inject(operation);

        return operation;
    }
}
