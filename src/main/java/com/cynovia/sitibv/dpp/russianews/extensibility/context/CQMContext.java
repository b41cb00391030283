/*
 * Answers JavaScript calls from a Cordova web view about content entities: the current context,
 * entity lookups, entity images, collection pages and entitlement state. execute matches the
 * action name, reads positional arguments from the JSONArray, and replies through the
 * CallbackContext with JSON or a numeric error code. getInfo and the three image actions run on
 * the calling thread, and the image actions block until the Glide download finishes. getEntity,
 * getChildren, getNextPage and getEntitlementInfo are handed to the injected background executor
 * and reply later. Entity objects go through a shared set of JSON builders that end in parse,
 * which turns nulls, enums, lists and collection elements into JSON-ready values. A timestamp ring
 * caps how often entitlements are refreshed over the network.
 */
package com.cynovia.sitibv.dpp.russianews.extensibility.context;

import android.net.Uri;
import android.support.v4.util.CircularArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.content.HtmlAssetView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.web.WebOverlayView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin;
import com.cynovia.sitibv.dpp.russianews.glide.DpsGlideUrl;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.DynamicSizedImageHref;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.IChunkList;
import com.cynovia.sitibv.dpp.russianews.model.enums.EntityType;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cordova plugin
 */
public class CQMContext extends CQMCordovaPlugin
{
    /**
     * Action names as the JavaScript side sends them; execute compares them case-sensitively with
     * equals.
     */
    private static final String GET_INFO = "getInfo";
    private static final String GET_ENTITY = "getEntity";
    private static final String GET_ENTITLEMENT_INFO = "getEntitlementInfo";
    private static final String GET_THUMBNAIL_IMAGE = "getThumbnailImage";
    private static final String GET_BACKGROUND_IMAGE = "getBackgroundImage";
    private static final String GET_SOCIAL_SHARING_IMAGE = "getSocialSharingImage";
    private static final String GET_CHILDREN = "getChildren";
    private static final String GET_NEXT_PAGE = "getNextPage";

    /**
     * Integer codes passed to callbackContext.error; each branch in execute picks one of them.
     */
    private static final int UNKNOWN_ERROR = 0;
    private static final int INVALID_ARGUMENT_ERROR = 10;
    private static final int WRONG_ENTITY_TYPE_ERROR = 71;
    private static final int ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR = 11;
    private static final int ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR = 40;
    private static final int ENTITY_IMAGE_NETWORK_ERROR = 41;
    private static final int ENTITY_IMAGE_NOT_FOUND_ERROR = 50;
    private static final int ENTITY_PAGE_OUT_OF_DATE_ERROR = 73;
    private static final int NO_MORE_ENTITY_PAGES_ERROR = 72;
    private static final int ENTITY_NOT_FOUND_ERROR = 61;
    private static final int NETWORK_ERROR = 20;
    private static final int NETWORK_RATE_LIMIT_EXCEEDED = 21;

    /**
     * Rate limit for entitlement refreshes: at most 25 in any 60,000 ms window, enforced by
     * isQuotaExceeded.
     */
    private static final int QUOTA_MS = 60 * 1000;
    private static final int QUOTA_COUNT = 25;

    /**
     * Compared against the lowercased entity type from getEntitlementInfo arguments.
     */
    private static final String ENTITY_TYPE_COLLECTION = "collection";

    /**
     * These fields are set by the application graph in initialize and are null before it runs.
     */
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntitlementService _entitlementService;

    /**
     * Refresh times in milliseconds, newest at the front and oldest at the back. It is created on
     * the first quota check and holds at most QUOTA_COUNT entries.
     */
    private CircularArray<Long> _timestampStorage = null;

    /**
     * The superclass is initialized before injection, so _dpsWebViewContext and the other
     * inherited state are ready before any action runs.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);
        // Fills the @Inject fields through the generated adapter, which also injects the
        // CQMCordovaPlugin fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Returns true when the action is known and false otherwise, which Cordova reports to
     * JavaScript as an invalid action. For the asynchronous actions, true only means the work was
     * queued; the result arrives later through callbackContext.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        if (GET_INFO.equals(action))
        {
            JSONObject info = new JSONObject();
            // The view type is chosen by the hosting web view's class: HtmlAssetView gives
            // "article", WebOverlayView gives "overlay", and anything else gives "card".
            DpsAbstractWebView abstractWebView = _dpsWebViewContext.getDpsAbstractWebView();

            String type;
            if (abstractWebView instanceof HtmlAssetView)
            {
                type = "article";
            }
            else if (abstractWebView instanceof WebOverlayView)
            {
                type = "overlay";
            }
            else
            {
                type = "card";
            }

            info.put("type", type);
            // entityToJSON returns null for a missing entity, and org.json's put with a null value
            // removes the key, so absent entities are left out of info rather than sent as null.
            info.put("entity", entityToJSON(_dpsWebViewContext.getContentElement()));
            info.put("collection", entityToJSON(_dpsWebViewContext.getCollectionContext().getCollection()));
            CollectionScrollPosition scrollPosition = _dpsWebViewContext.getCollectionContext().getScrollPositionManager().getScrollPosition();
            int focusIndex = scrollPosition.getFocusIndex();
            List<CollectionElement> viewableElements = scrollPosition.getViewableElements();
            ContentElement<?> nextEntity = null;
            ContentElement<?> previousEntity = null;
            // Neighbours come from the viewable list around the focus index. For example, with
            // three elements and focusIndex 0, nextEntity is element 1 and previousEntity stays
            // null; with focusIndex 2, nextEntity stays null.
            if (viewableElements != null)
            {
                if (viewableElements.size() > focusIndex + 1)
                {
                    nextEntity = viewableElements.get(focusIndex + 1).getContentElement();
                }
                if (focusIndex > 0)
                {
                    previousEntity = viewableElements.get(focusIndex - 1).getContentElement();
                }
            }
            info.put("nextEntity", entityToJSON(nextEntity));
            info.put("previousEntity", entityToJSON(previousEntity));
            callbackContext.success(info);
            return true;
        }
        else if (GET_THUMBNAIL_IMAGE.equals(action))
        {
            // Argument order is width, height, then entity id, and the same order is used by the
            // background and social sharing actions.
            String entityId = args.getString(2);
            int width = args.getInt(0);
            int height = args.getInt(1);

            // Looks only in the article and collection tables; anything else counts as not found.
            ContentElement<?> entity = getEntity(entityId);

            if (entity == null)
            {
                callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
                return true;
            }
            else
            {
                DynamicSizedImageHref imageHref = entity.getDynamicThumbnailHref();
                // Blocks this thread until Glide has the file. A null result means the href was
                // missing or the download failed.
                File image = getImage(imageHref, entity, width, height);

                if (image != null)
                {
                    Uri uri = Uri.fromFile(image);
                    callbackContext.success(uri.toString());
                    return true;
                }
                else
                {
                    // A failed image is reported as a network error when the device is offline and
                    // as image-not-found when it is online.
                    if (!_networkUtils.isOnline())
                    {
                        callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
                        return true;
                    }
                    else
                    {
                        callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
                        return true;
                    }

                }

            }

        }
        else if (GET_BACKGROUND_IMAGE.equals(action))
        {
            String entityId = args.getString(2);
            int width = args.getInt(0);
            int height = args.getInt(1);

            ContentElement<?> entity = getEntity(entityId);

            if (entity == null)
            {
                callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
                return true;
            }

            // Only collections have a dynamic background href, so every other entity type is
            // rejected before any download.
            if (!(entity instanceof Collection))
            {
                callbackContext.error(ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR);
                return true;
            }
            else
            {
                DynamicSizedImageHref imageHref = ((Collection) entity).getDynamicBackgroundHref();
                File image = getImage(imageHref, entity, width, height);

                if (image != null)
                {
                    Uri uri = Uri.fromFile(image);
                    callbackContext.success(uri.toString());
                    return true;
                }
                else
                {
                    if (!_networkUtils.isOnline())
                    {
                        callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
                        return true;
                    }
                    else
                    {
                        callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
                        return true;
                    }
                }

            }
        }
        else if (GET_SOCIAL_SHARING_IMAGE.equals(action))
        {
            String entityId = args.getString(2);
            int width = args.getInt(0);
            int height = args.getInt(1);

            ContentElement<?> entity = getEntity(entityId);

            if (entity == null)
            {
                callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
                return true;
            }

            // Social sharing images are served for articles and collections only; banners and
            // other types get the type-not-supported code.
            if (!(entity instanceof Article) && !(entity instanceof Collection))
            {
                callbackContext.error(ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR);
                return true;
            }
            else
            {
                DynamicSizedImageHref imageHref = entity.getDynamicSocialSharingImageHref();
                File image = getImage(imageHref, entity, width, height);

                if (image != null)
                {
                    Uri uri = Uri.fromFile(image);
                    callbackContext.success(uri.toString());
                    return true;
                }
                else if (!_networkUtils.isOnline())
                {
                    callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
                    return true;
                }
                else
                {
                    callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
                    return true;
                }
            }
        }
        else if (GET_ENTITY.equals(action))
        {
            // Runs on the background executor because getEntity may block on update checks. Any
            // JSONException from the arguments becomes UNKNOWN_ERROR.
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String entityName = args.getString(0);
                        // Arguments are name, type and an includeVolatiles flag. The type is
                        // lowercased before EntityType.parse, so "Article" and "article" resolve
                        // the same way.
                        EntityType entityType = EntityType.parse(args.getString(1).toLowerCase());
                        boolean includeVolatiles = args.getBoolean(2);
                        // Only article, banner and view types are looked up. Any other parsed type
                        // gets WRONG_ENTITY_TYPE_ERROR, and an empty or null name gets
                        // INVALID_ARGUMENT_ERROR.
                        if (entityType == EntityType.ARTICLE || entityType == EntityType.BANNER || entityType == EntityType.VIEW)
                        {
                            if (Strings.isNullOrEmpty(entityName))
                            {
                                callbackContext.error(INVALID_ARGUMENT_ERROR);
                            }
                            else
                            {
                                ContentElement<?> entity = getEntity(entityType, entityName, includeVolatiles);
                                if (entity != null)
                                {
                                    JSONObject entityJson = entityToJSON(entity);
                                    callbackContext.success(entityJson);
                                }
                                else
                                {
                                    callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                                }
                            }
                        }
                        else
                        {
                            callbackContext.error(WRONG_ENTITY_TYPE_ERROR);
                        }
                    }
                    catch (JSONException exception)
                    {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
            return true;
        }
        else if (GET_CHILDREN.equals(action))
        {
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String entityId = args.getString(0);
                        String entityVersion = args.getString(1);

                        String visibilityHash = args.getString(2);

                        // The cached filtered collection is found by id, version and visibility
                        // hash through getFilteredCollection.
                        FilteredCollection collection = getFilteredCollection(entityId, entityVersion, visibilityHash);

                        UnversionedReference<FilteredCollection> unversionedReference = _databaseUtils.getUnversionedReference(entityId);

                        // The checks run in order: no unversioned reference gives not-found. A
                        // reference whose current object is not the same instance as the cached
                        // collection gives out-of-date. Only when both match and the collection
                        // exists are its chunks returned. If both are null they count as equal, so
                        // the request falls through to not-found.
                        if (unversionedReference == null)
                        {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                        }
                        else if (unversionedReference.getCurrent() != collection)
                        {
                            callbackContext.error(ENTITY_PAGE_OUT_OF_DATE_ERROR);
                        }
                        else if (collection != null)
                        {
                            IChunkList collectionChunkList = collection.getChunks();
                            if (collectionChunkList != null)
                            {
                                JSONObject json = collectionChunksToJSON(collectionChunkList);
                                // The request's own id, version and hash are echoed back so the
                                // caller can pass them to getNextPage.
                                json.put("parentId", entityId);
                                json.put("parentVersion", entityVersion);
                                json.put("parentVisibilityHash", visibilityHash);
                                callbackContext.success(json);
                            }
                            else
                            {
                                callbackContext.error(UNKNOWN_ERROR);
                            }
                        }
                        else
                        {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                        }
                    }
                    catch (JSONException exception)
                    {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
            return true;
        }
        else if (GET_NEXT_PAGE.equals(action))
        {
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String entityId = args.getString(0);
                        String entityVersion = args.getString(1);

                        String visibilityHash = args.getString(2);

                        // Applies the same reference and identity checks as getChildren before
                        // anything is loaded.
                        FilteredCollection collection = getFilteredCollection(entityId, entityVersion, visibilityHash);

                        UnversionedReference<FilteredCollection> unversionedReference = _databaseUtils.getUnversionedReference(entityId);

                        if (unversionedReference == null)
                        {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                        }
                        else if (unversionedReference.getCurrent() != collection)
                        {
                            callbackContext.error(ENTITY_PAGE_OUT_OF_DATE_ERROR);
                        }
                        else if (collection == null)
                        {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                        }
                        else
                        {
                            IChunkList collectionChunkList = collection.getChunks();
                            if (collectionChunkList != null)
                            {
                                // load the next page into the leading chunk if it is not complete yet
                                ISignalingPagedChunk leadingChunk = collectionChunkList.getLeadingChunk();
                                // A null leading chunk logs a wtf entry and returns UNKNOWN_ERROR
                                // without sending any page.
                                if (leadingChunk != null)
                                {
                                    // The next page is loaded only when the leading chunk is still
                                    // incomplete. Otherwise no load runs and the leading chunk is
                                    // serialized as it already is.
                                    if (!leadingChunk.isComplete())
                                    {
                                        // waitForCompletion blocks this background thread until
                                        // the load finishes. Interruption and OperationException
                                        // are logged and reported as UNKNOWN_ERROR.
                                        CollectionLoadMoreElementsOperation nextOperation = collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
                                        nextOperation.waitForCompletion();
                                    }
                                }
                                else
                                {
                                    callbackContext.error(UNKNOWN_ERROR);
                                    DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Should never happen as collection at this point should never be a shell");
                                    return;
                                }

                                JSONObject json = collectionChunksToJSON(collectionChunkList);
                                callbackContext.success(json);
                            }
                            else
                            {
                                // no chunk list available
                                callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                            }

                        }
                    }
                    catch (JSONException exception)
                    {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                    catch (InterruptedException exception)
                    {
                        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, exception);
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                    catch (OperationException exception)
                    {
                        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, exception);
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            });
            return true;

        }
        else if (GET_ENTITLEMENT_INFO.equals(action))
        {
            // Input is an array of [type, name] pairs, and the output is an array of {entityName,
            // isEntitled}. Non-collection entries and collections with no stored copy are skipped
            // and do not appear in the result.
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {

                        // The LinkedHashSet drops product ids shared by several collections and
                        // keeps them in first-seen order for the refresh call.
                        Map<String, List<String>> entityNameToProductIdMap = new HashMap<String, List<String>>();
                        Set<String> productIdsToFetchEntitlementFor = new LinkedHashSet<String>();
                        JSONArray entityNameList = args.getJSONArray(0);

                        for (int i = 0; i < entityNameList.length(); i++)
                        {
                            JSONArray jsonEntry = entityNameList.getJSONArray(i);
                            String entityType = jsonEntry.getString(0);
                            String entityName = jsonEntry.getString(1);
                            // only collections are checked for entitlement info
                            if (entityType.toLowerCase().equals(ENTITY_TYPE_COLLECTION))
                            {
                                // Uses the latest stored collection of that name. Its product id
                                // list becomes the key set for the entitlement lookup.
                                Collection col = _databaseUtils.getLatestCollectionByName(entityName);
                                if (col != null)
                                {
                                    entityNameToProductIdMap.put(entityName, col.getProductIds());
                                }
                            }
                        }

                        Map<String, Boolean> entityNameToIsEntitledMap;
                        // Online, a first pass collects the product ids that have no cached
                        // entitlement. A network refresh happens only if that set is not empty,
                        // and only within the rate quota.
                        if (_networkUtils.isOnline())
                        {
                            entityNameToIsEntitledMap = checkForExistingEntitlements(entityNameToProductIdMap, productIdsToFetchEntitlementFor);
                            if (!productIdsToFetchEntitlementFor.isEmpty())
                            {
                                // Checked after the first pass, so requests fully answered from
                                // cache never consume quota. When the limit is hit, the call fails
                                // with NETWORK_RATE_LIMIT_EXCEEDED and returns no partial result.
                                if (isQuotaExceeded())
                                {
                                    callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                                    return;
                                }
                                List<String> productIdsList = new ArrayList<String>(productIdsToFetchEntitlementFor);
                                _entitlementService.refreshEntitlements(productIdsList);
                                // The second pass passes null, so any entity still without an
                                // entitlement after the refresh is reported as not entitled
                                // instead of being omitted.
                                entityNameToIsEntitledMap = checkForExistingEntitlements(entityNameToProductIdMap, null);
                            }
                        }
                        else
                        {
                            // Offline, no refresh is attempted, and entities without a cached
                            // entitlement are reported as not entitled.
                            entityNameToIsEntitledMap = checkForExistingEntitlements(entityNameToProductIdMap, null);
                        }

                        callbackContext.success(entitlementInfoMapToJson(entityNameToIsEntitledMap));
                    }
                    catch (JSONException exception)
                    {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                    catch (IOException exception)
                    {
                        callbackContext.error(NETWORK_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, exception);
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Maps each entity name to a yes/no entitlement from cached entitlements for its product ids.
     * When productIdsToRefreshEntitlement is not null, entities without a cached entitlement are
     * left out of the result and their product ids are added to that set. When it is null, those
     * entities are recorded as false. Example: for name A with products [p1, p2] and no cached
     * entitlement, the first call adds p1 and p2 to the set and omits A, while a null-set call
     * returns A=false.
     */
    private Map<String, Boolean> checkForExistingEntitlements(Map<String, List<String>> entityNameToProductIdMap, Set<String> productIdsToRefreshEntitlement)
    {
        HashMap<String, Boolean> resultEntityToIsEntitledMap = new HashMap<String, Boolean>();

        for (Map.Entry<String, List<String>> entry : entityNameToProductIdMap.entrySet())
        {
            String entityName = entry.getKey();
            List<String> productIds = entry.getValue();

            Entitlement entitlement = _entitlementService.getExistingEntitlement(productIds);
            if (entitlement != null && entitlement.isEntitlement())
            {
                resultEntityToIsEntitledMap.put(entityName, true);
            }
            else if (entitlement != null && !entitlement.isEntitlement())
            {
                resultEntityToIsEntitledMap.put(entityName, false);
            }
            else
            {
                if (productIdsToRefreshEntitlement != null)
                {
                    for (String productId : productIds)
                    {
                        productIdsToRefreshEntitlement.add(productId);
                    }
                }
                else
                {
                    resultEntityToIsEntitledMap.put(entityName, false);
                }
            }
        }

        return resultEntityToIsEntitledMap;

    }

    /**
     * Builds the database cache key from the versioned href and the visibility hash. Example:
     * versioned href X and hash h give "FilteredCollection::::X::::h".
     */
    private FilteredCollection getFilteredCollection(String entityId, String entityVersion, String visibilityHash)
    {
        String versionedHref = _entityFactory.generateVersionedHref(entityId, entityVersion);
        String cacheKey = "FilteredCollection::::" + versionedHref + "::::" + visibilityHash;

        return _databaseUtils.getFilteredCollection(cacheKey);
    }

    /**
     * Returns a usable entity of the given type, refreshing it first when needed, or null.
     * Articles and views count as usable when they are not shells, and banners when isFunctional
     * is true. Interruption and operation failures are logged and give null.
     */
    private ContentElement<?> getEntity(EntityType entityType, String entityName, boolean includeVolatiles)
    {
        try
        {
            // The id is derived from type and name before branching, and each branch uses it to
            // key its unversioned reference.
            String entityId = _entityFactory.generateEntityId(entityType, entityName);

            if (entityType == EntityType.ARTICLE)
            {
                Article entity = _databaseUtils.getLatestArticleByName(entityName);

                if (entity == null)
                {
                    // With no stored copy, the factory supplies an article, which may be a shell
                    // and then triggers the update check below.
                    entity = _entityFactory.getOrCreateArticle(entityName);
                }

                // An update check runs when the article is only a shell, or always when
                // includeVolatiles is set. The thread blocks until the check completes, the latest
                // version is taken, and update(false) is called on the reference.
                if (entity.isShell() || includeVolatiles)
                {
                    UnversionedReference<Article> unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, entity);
                    unversionedReference.checkForUpdate().waitForCompletion();
                    entity = unversionedReference.getLatest();
                    unversionedReference.update(false);
                }

                if (!entity.isShell())
                {
                    return entity;
                }
            }
            else if (entityType == EntityType.VIEW)
            {

                UnversionedReference<FilteredCollection> unversionedReference;

                // A view with no stored collection gets a new filtered collection and a reference
                // built from it. With a stored collection, the existing reference is looked up
                // with a null target, and a missing reference logs wtf and returns null.
                Collection collection = _databaseUtils.getLatestCollectionByName(entityName);

                if (collection == null)
                {
                    FilteredCollection filteredCollection = _entityFactory.getOrCreateFilteredCollection(entityName);
                    unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, filteredCollection);
                }
                else
                {

                    unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, null);

                    if (unversionedReference == null)
                    {
                        DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
                        return null;
                    }
                }

                // The refresh rule matches articles: it runs if volatiles are requested or the
                // latest view is a shell, and only a non-shell latest is returned.
                if (includeVolatiles || unversionedReference.getLatest().isShell())
                {
                    unversionedReference.checkForUpdate().waitForCompletion();
                    unversionedReference.update(false);
                }

                if (!unversionedReference.getLatest().isShell())
                {
                    return unversionedReference.getLatest();
                }
            }
            else if (entityType == EntityType.BANNER)
            {
                // Get Banner
                Banner banner = _databaseUtils.getLatestBannerByName(entityName);

                if (banner == null)
                {
                    banner = _entityFactory.getOrCreateBanner(entityName);
                }

                // Banners use isFunctional instead of isShell, both to trigger the blocking update
                // and to decide whether to return the banner.
                if (!banner.isFunctional() || includeVolatiles)
                {
                    UnversionedReference<Banner> unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, banner);
                    unversionedReference.checkForUpdate().waitForCompletion();
                    banner = unversionedReference.getLatest();
                    unversionedReference.update(false);
                }

                if (banner.isFunctional())
                {
                    return banner;
                }
            }
            else
            {
                DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Failed to get Entity: %s of Entity type: %s", entityName, entityType);
            }
        }

        catch (InterruptedException exception)
        {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, exception);
        }
        catch (OperationException exception)
        {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, exception);
        }

        return null;
    }

    /**
     * Looks up the most recently published row by entity id, first among articles and then among
     * collections. Ordering by "published" descending makes queryForFirst return the newest
     * version. Banners are not searched, and SQL errors are logged and give null.
     */
    private ContentElement<?> getEntity(String entityId)
    {
        try
        {
            ContentElement<?> entity = Article.getDao().queryBuilder().orderBy("published", false).where().eq("entityId", entityId).queryForFirst();

            if (entity != null)
            {
                return entity;
            }

            entity = Collection.getDao().queryBuilder().orderBy("published", false).where().eq("entityId", entityId).queryForFirst();

            if (entity != null)
            {
                return entity;
            }
        }
        catch (SQLException exception)
        {
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, exception, "Failed to get Entity: %s", entityId);
        }

        return null;
    }

    /**
     * Downloads the entity's image at the requested size through Glide and returns the cached
     * file, or null on a missing href or any download failure.
     */
    private File getImage(DynamicSizedImageHref imageHref, ContentElement<?> entity, int width, int height)
    {
        if (imageHref == null)
        {
            return null;
        }

        try
        {
            // The sized href is scaled by the device's image size percent, and both relative hrefs
            // are resolved against the entity's self href into delivery URLs.
            String relativeSizedUrl = imageHref.getHrefForSize(width, height, _deviceUtils.getImageSizePercent());
            String sizedUrl = _settingsService.createDeliveryUrl(entity.getSelfHref(), relativeSizedUrl);

            String relativeFullUrl = imageHref.getDefaultHref();
            String fullUrl = _settingsService.createDeliveryUrl(entity.getSelfHref(), relativeFullUrl);

            // DpsGlideUrl receives both the sized and the default URL. downloadOnly with width and
            // height returns a future, and get blocks until the file is ready.
            FutureTarget<File> future = Glide.with(MainApplication.getAppContext()).load(new DpsGlideUrl(entity, sizedUrl, fullUrl)).downloadOnly(width, height);
            return future.get();
        }

        catch (ExecutionException exception)
        {
            // Execution, interruption and IO failures all return null, which the callers turn into
            // a network or not-found error code.
            return null;

        }
        catch (InterruptedException exception)
        {
            return null;
        }
        catch (IOException exception)
        {
            return null;
        }
    }

    /**
     * Every entity JSON has an id. Type, metadata and, for articles, a file URI rootPath are added
     * only for articles, collections and banners; any other ContentElement gets just the id.
     */
    private JSONObject entityToJSON(ContentElement<?> entity) throws JSONException
    {
        if (entity == null)
        {
            return null;
        }

        JSONObject entityJson = new JSONObject();
        entityJson.put("id", entity.getEntityId());
        if (entity instanceof Article)
        {
            entityJson.put("type", "article");
            entityJson.put("metadata", getArticleMetadata((Article) entity));
            entityJson.put("rootPath", Uri.fromFile(((Article) entity).getRoot()).toString());
        }
        else if (entity instanceof Collection)
        {
            entityJson.put("type", "collection");
            entityJson.put("metadata", getCollectionMetadata((Collection) entity));
        }
        else if (entity instanceof Banner)
        {
            entityJson.put("type", "banner");
            entityJson.put("metadata", getBannerMetadata((Banner) entity));
        }

        return entityJson;
    }

    /**
     * Serializes only the leading chunk: its elements become "entities" through parse, and
     * hasNextPage is true while that chunk still has a next page.
     */
    private JSONObject collectionChunksToJSON(IChunkList collectionChunkList) throws JSONException
    {
        if (collectionChunkList == null)
        {
            return null;
        }

        JSONObject collectionJson = new JSONObject();
        collectionJson.put("hasNextPage", collectionChunkList.getLeadingChunk().getNextPage() != null);
        LinkedList<CollectionElement> elements = collectionChunkList.getLeadingChunk().getElements();
        collectionJson.put("entities", parse(elements));

        return collectionJson;
    }

    private JSONObject getCollectionMetadata(Collection collection) throws JSONException
    {
        if (collection == null)
        {
            return null;
        }

        JSONObject entity = new JSONObject();

        addContentElementMetadata(entity, collection);
        entity.put("isIssue", collection.isIssue());
        // The "allowDownload" field is filled from isPinnable.
        entity.put("allowDownload", collection.isPinnable());
        entity.put("openTo", parse(collection.getOpenTo()));
        entity.put("readingPosition", parse(collection.getReadingPosition()));
        entity.put("lateralNavigation", collection.isHorizontalNavigationEnabled());
        entity.put("productIds", parse(collection.getProductIds()));


        // Only filtered collections carry a visibility hash, which the caller needs for
        // getChildren and getNextPage.
        if (collection instanceof FilteredCollection)
        {
            String visibilityHash = ((FilteredCollection) collection).getFilteredCollectionData().getVisibilityHash();
            entity.put("visibilityHash", visibilityHash);
        }

        return entity;
    }

    private JSONObject getArticleMetadata(Article article) throws JSONException
    {
        if (article == null)
        {
            return null;
        }

        JSONObject entity = new JSONObject();

        addContentElementMetadata(entity, article);
        entity.put("author", parse(article.getAuthor()));
        entity.put("authorUrl", parse(article.getAuthorUrl()));
        entity.put("articleText", parse(article.getArticleText()));
        entity.put("accessState", parse(article.getAccessState()));
        entity.put("hideFromBrowsePage", article.hideFromBrowsePage());
        entity.put("isAd", article.isAd());
        entity.put("adType", parse(article.getAdType()));
        entity.put("adCategory", parse(article.getAdCategory()));
        entity.put("advertiser", parse(article.getAdvertiser()));

        return entity;
    }

    private JSONObject getBannerMetadata(Banner banner) throws JSONException
    {
        if (banner == null)
        {
            return null;
        }
        JSONObject entity = new JSONObject();
        addContentElementMetadata(entity, banner);
        entity.put("tapAction", parse(banner.getTapAction()));
        return entity;
    }

    /**
     * Adds the fields common to articles, collections and banners. Every value goes through parse,
     * so missing values stay in the JSON as explicit nulls.
     */
    private void addContentElementMetadata(JSONObject entity, ContentElement<?> contentElement) throws JSONException
    {
        entity.put("department", parse(contentElement.getDepartment()));
        entity.put("importance", parse(contentElement.getImportance()));
        entity.put("keywords", parse(contentElement.getKeywords()));
        entity.put("title", parse(contentElement.getTitle()));
        entity.put("shortTitle", parse(contentElement.getShortTitle()));
        entity.put("shortAbstract", parse(contentElement.getShortAbstract()));
        entity.put("availabilityDate", dateToJson(contentElement.getAvailabilityDate()));
        entity.put("socialShareUrl", parse(contentElement.getSocialSharingUrl()));
        entity.put("category", parse(contentElement.getCategory()));
        entity.put("abstract", parse(contentElement.getAbstract()));
        entity.put("published", dateToJson(contentElement.getPublished()));
        entity.put("modified", dateToJson(contentElement.getModified()));
        entity.put("created", dateToJson(contentElement.getCreated()));
        entity.put("version", parse(contentElement.getVersion()));
        entity.put("entityName", parse(contentElement.getName()));
        entity.put("url", parse(contentElement.getUrl()));
    }

    /**
     * Dates have no special handling: a non-null Date is passed through parse unchanged and null
     * becomes JSONObject.NULL.
     */
    private Object dateToJson(Date date) throws JSONException
    {
        return parse(date);
    }

    /**
     * Turns the name-to-flag map into an array of {entityName, isEntitled} records. The order
     * follows HashMap iteration, not the request order.
     */
    private JSONArray entitlementInfoMapToJson(Map<String, Boolean> entitlementInfo) throws JSONException
    {
        JSONArray results = new JSONArray();
        for (Map.Entry<String, Boolean> entry : entitlementInfo.entrySet())
        {
            JSONObject jsonRecord = new JSONObject();
            String entityName = entry.getKey();
            Boolean isEntitled = entry.getValue();
            jsonRecord.put("entityName", entityName);
            jsonRecord.put("isEntitled", isEntitled.booleanValue());
            results.put(jsonRecord);
        }
        return results;
    }

    /**
     * Converts a value into something a JSONObject can hold. Lists are converted element by
     * element, which lets a list of CollectionElements become a list of entity objects.
     */
    private Object parse(Object object) throws JSONException
    {
        if (object == null)
        {
            // JSONObject.NULL is used instead of null because putting a plain null would remove
            // the key.
            return JSONObject.NULL;
        }
        else if (object instanceof Enum)
        {
            return object.toString();
        }
        else if (object instanceof List)
        {
            JSONArray entries = new JSONArray();

            List<?> subListEntries = (List<?>) object;

            for (Object subListEntry : subListEntries)
            {
                entries.put(parse(subListEntry));
            }

            return entries;
        }
        else if (object instanceof CollectionElement)
        {
            CollectionElement collectionElement = (CollectionElement) object;
            ContentElement<?> contentElement = collectionElement.getContentElement();
            return entityToJSON(contentElement);
        }
        else
        {
            return object;
        }
    }

    /**
     * Implements a request rate limit.
     * 
     * @return true if limit exceeded
     */
    private boolean isQuotaExceeded()
    {
        // Timestamps are recorded only for allowed requests. A rejected request adds nothing, so
        // rejections do not extend the window.
        Date now = new Date();
        long currentTime = now.getTime();
        // The first call only creates the ring and records itself. The size check is skipped
        // because the ring is empty.
        if (_timestampStorage == null)
        {
            _timestampStorage = new CircularArray<Long>();
        }
        else if (_timestampStorage.size() >= QUOTA_COUNT)
        {
            // With 25 stored times, the oldest one sits at the back. For example, if it was 40,000
            // ms ago the request is refused; if it was 70,000 ms ago it is dropped and the request
            // is allowed.
            long ts = _timestampStorage.getLast();
            if (currentTime - ts < QUOTA_MS)
            {
                return true;
            }
            _timestampStorage.popLast();
        }
        // The new time goes to the front, so the back always holds the oldest entry and the ring
        // never grows beyond 25.
        _timestampStorage.addFirst(currentTime);
        return false;
    }
}
