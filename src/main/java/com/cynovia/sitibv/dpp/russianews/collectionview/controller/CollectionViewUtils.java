/*
 * Works out what the collection and article views should open when an activity starts.
 * getLoadAtFromIntent turns intent extras into a LoadAt, and getNavToFromIntent turns a "dps."
 * intent URL into a navto string. getCollectionElementFromLoadAt then turns a LoadAt into a
 * CollectionElement in one of three ways: a database lookup, the current publication's top level
 * content, or collections built in memory for searches, sideloaded folders or articles listed by a
 * phonegapServer host. The sideloading and phonegapServer paths build a publication in memory and
 * install it through MainApplication.setPublication, so later reads of
 * MainApplication.getPublication() see it. Database reads hold the entity class's DATABASE_LOCK,
 * and every dependency arrives by field injection after construction.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.PublicationDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DownloadAndParseArticlesJsonOperation;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class containing methods for use with the CollectionView and ArticleView
 */
@Singleton
public class CollectionViewUtils {

    /**
     * Dagger's adapter calls this and only then runs injectMembers, so the injected fields are
     * still null inside the constructor and cannot be used here.
     */
    @Inject public CollectionViewUtils() {
        // used by dagger to create the singleton.
    }

    /**
     * Build a LoadAt describing what to load from the extras of the activity intent.
     * @param intent The Activity Intent
     * @return The LoadAt taken from the intent, or a LoadAt for the top level content if the intent specifies nothing.
     */
    public LoadAt getLoadAtFromIntent(final Intent intent) {

        // Stays null unless a known extra is found. The extras are checked in a fixed priority
        // order: phonegapServer, sideload_dir, load_at, query. An intent that carries both
        // phonegapServer and sideload_dir is handled as phonegapServer.
        LoadAt loadAt = null;

        // see if the activity was started with a phonegap server or a directory to sideload instead
        final Bundle extras = intent.getExtras();
        // Intent.getExtras returns null when the intent has no extras, and in that case only the
        // top level fallback below applies.
        if (extras != null) {
            // Both values are read untyped but cast to String further down, so the sender must put
            // them in as Strings.
            final Object sideloadDirObject = extras.get("sideload_dir");
            final Object phonegapServer = extras.get("phonegapServer");
            if (phonegapServer != null) {
                // The download runs on the calling thread. The descriptor list is stored in the
                // LoadAt so that the LOAD_VIA_PHONEGAP_SERVER branch of
                // getCollectionElementFromLoadAt can build articles from it without downloading
                // again.
                final DownloadAndParseArticlesJsonOperation op = _operationFactory.createDownloadAndParseArticlesJsonOperation();
                // this is a synchronous download.
                final ArrayList<ArticleDescriptor> articleDescriptors = op.execute((String)phonegapServer);
                // The server string is kept as well because getCollectionElementFromLoadAt builds
                // each article's contentUrl from it.
                loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER, (String)phonegapServer, articleDescriptors);
            } else if (sideloadDirObject != null) {
                // The single directory is wrapped in a list because the sideloading LoadAt holds a
                // list, and getSideloadingArticlesFromExtras walks every entry of it.
                final ArrayList<String> sideloadDirs = new ArrayList<String>();
                sideloadDirs.add((String)sideloadDirObject);
                loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, sideloadDirs);
            } else if (extras.containsKey("load_at")) {
                // a LoadAt was passed directly in the extras
                loadAt = (LoadAt) extras.getSerializable("load_at");
            } else if (extras.containsKey("query")) {
                // if we have a search query, we have the LoadAt we're looking for.
                final String searchQuery = intent.getStringExtra("query");
                // The null is cast to LoadAt.Target so the compiler picks that three-argument
                // constructor. Without the cast, null would also match the (Type, String,
                // ArrayList) constructor used for phonegapServer.
                loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, searchQuery, (LoadAt.Target)null);
            }
        }

        // The -1 means "no element id", which makes getCollectionElementFromLoadAt skip the
        // database and use the current publication's top level content.
        if (loadAt == null) {
            // no deep-linking parameters have been specified, so create a LoadAt for the fallback case.
            loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, -1);
        }

        return loadAt;
    }

    /**
     * Build a navto string from the entityRef and viewRef query parameters of a "dps." intent URL.
     * @param intent The Activity Intent
     * @return The navto string, or null if the intent holds no matching article or view
     */
    public String getNavToFromIntent(final Intent intent) {
        // Either a null intent or a URL that does not qualify gives null, so callers must handle a
        // missing navto.
        if (intent == null) {
            return null;
        }

        final Uri url = intent.getData();
        // Only schemes that begin with "dps." are accepted, for example "dps.example". A missing
        // scheme or a plain http URL returns null.
        if (url == null || url.getScheme() == null || !url.getScheme().startsWith("dps.")) {
            return null;
        }

        String viewName = null;
        String entityName = null;
        String navto = null;

        // Same Uri as url above. Each query parameter is null when it is absent from the URL.
        final String entityRef = intent.getData().getQueryParameter("entityRef");
        final String viewRef = intent.getData().getQueryParameter("viewRef");
        List<String> pathSegments = null;

        if (entityRef != null) {
            // Example: "/publication/P1/article/story1;v=3" splits into [publication, P1, article,
            // story1;v=3], because omitEmptyStrings drops the empty piece before the leading
            // slash. The part before the first ';' is "story1".
            pathSegments = Splitter.on('/').omitEmptyStrings().splitToList(entityRef);
            // Exactly four segments are required, and the second one must equal the configured
            // project id, so references to another project are ignored and leave entityName null.
            if (pathSegments.size() == 4
                    && pathSegments.get(0).equals("publication")
                    && pathSegments.get(1).equals(_settingsService.getProjectId())
                    && pathSegments.get(2).equals("article")) {
                // Splitting on ';' always yields at least one piece, so get(0) cannot fail, even
                // when there is no ';'.
                entityName = Splitter.on(';').splitToList(pathSegments.get(3)).get(0);
            }
        }

        if (viewRef != null) {
            // pathSegments is reused here. The rule is the same as for entityRef, except that the
            // third segment must be "view".
            pathSegments = Splitter.on('/').omitEmptyStrings().splitToList(viewRef);
            if (pathSegments.size() == 4
                    && pathSegments.get(0).equals("publication")
                    && pathSegments.get(1).equals(_settingsService.getProjectId())
                    && pathSegments.get(2).equals("view")) {
                viewName = Splitter.on(';').splitToList(pathSegments.get(3)).get(0);
            }
        }

        // When both names are missing or empty, navto stays null.
        if (!Strings.isNullOrEmpty(viewName) || !Strings.isNullOrEmpty(entityName)) {
            // Build navto up
            // Formats...
            // navto://collection/xyz
            // navto://article/xyz
            // navto://collection/xyz/article/xyz
            navto = "navto:/";
            if (!Strings.isNullOrEmpty(viewName)) {
                navto += "/collection/" + viewName;
            }
            if (!Strings.isNullOrEmpty(entityName)) {
                navto += "/article/" + entityName;
            }
        }

        return navto;
    }

    /**
     * @return A valid CollectionElement as returned by 'loadAt', or the top level content of the current publication
     */
    public CollectionElement getCollectionElementFromLoadAt(final LoadAt loadAt) {

        // Stays null on every path that fails. Callers receive null after an error was logged,
        // after a cold-start search, or when the phonegapServer descriptor list is empty.
        CollectionElement collectionElement = null;
        Collection collection = null;

        final LoadAt.Type loadType = loadAt.getType();

        // Top level loading tries a stored element id first and falls back to the publication's
        // top level content.
        if (loadType == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {
            // get the publication, and find top-level content
            if (loadAt.getCollectionElementId() != -1) {
                // Every DAO read in this class holds the entity class's DATABASE_LOCK, which
                // serializes it with other code using the same lock.
                synchronized (CollectionElement.DATABASE_LOCK) {
                    try {
                        collectionElement = CollectionElement.getDao().queryForId(loadAt.getCollectionElementId());
                        if (collectionElement != null) {
                            DpsLog.d(DpsLogCategory.DATABASE, "topLevelContent loatAt.getElementId() == (%s) id(%s) ", loadAt.getCollectionElementId(), collectionElement.getId());
                        }
                    } catch (SQLException e) {
                        // A failed query is only logged, so control goes on to the top level
                        // content fallback below.
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Invalid CollectionElementId requested: %s", loadAt.getCollectionElementId());
                    }
                }
            }
            // Also reached when the id was -1 or when the query found no row.
            if (collectionElement == null) {
                collectionElement = MainApplication.getPublication().getCurrent().getTopLevelContent();
                if (collectionElement != null) {
                    // Writes the id back into the caller's LoadAt, so a later call with the same
                    // LoadAt goes straight to the database lookup above.
                    loadAt.setCollectionElementId(collectionElement.getId());
                }
            }

        } else {

            // Otherwise, try and find a specific CollectionElement
            final int collectionElementId = loadAt.getCollectionElementId();
            final ArrayList<String> sideloadDirs = loadAt.getSideloadDirs();
            final String phonegapServer = loadAt.getPhonegapServer();

            // The builder branches below run when the type is not an id-based one, or when an
            // id-based type has no id (-1). LOAD_VIA_ELEMENT_ID or LOAD_VIA_FIND_ELEMENT with -1
            // matches none of the branches and ends at the error log at the bottom. The other
            // id-based cases go to the database lookup in the final else.
            if ((loadType != LoadAt.Type.LOAD_VIA_ELEMENT_ID && loadType != LoadAt.Type.LOAD_VIA_FIND_ELEMENT) ||
                    collectionElementId == -1) {

                // Both of these types get a root element wrapping an empty in-memory collection,
                // with no database read.
                if (loadType == LoadAt.Type.LOAD_VIA_GET_ENTITY ||
                        loadType == LoadAt.Type.LOAD_VIA_LOCAL_CACHE) {
                    //
                    // Create an empty dummy collection
                    //
                    final boolean forSearch = false;
                    collection = createDummyCollection(forSearch);

                    // Add the local collection elements to the collection
                    final ArrayList<CollectionElement> collectionElements = new ArrayList<>();
                    // An empty child list, so the collection opens with no elements.
                    collection.setSideloadedCollectionElements(collectionElements);

                    // Build a collection element around it
                    collectionElement = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
                } else if (loadType == LoadAt.Type.LOAD_VIA_SEARCH) {
                    // A search from a cold start waits for the publication, which holds the search link.
                    if (MainApplication.getPublication().getCurrent().isShell()) {
                        // Returns before anything is built, because createSearchHref reads the
                        // search template from the current publication.
                        return null;
                    }

                    final boolean forSearch = true;
                    // Builds a tree of root element, then dummy collection, then one element, then
                    // the search collection. Marking the dummy as a search collection tells it
                    // apart from the non-search dummy above.
                    final Collection dummyCollection  = createDummyCollection(forSearch);

                    // Create a search collection for the search text, and add it as a dummy link collection
                    final String searchText = loadAt.getSearchString();
                    // Creates a new shell search collection through createSearch on every call,
                    // since it gets a fresh random entityId.
                    final Collection searchCollection = createSearchCollection(searchText);
                    final ArrayList<CollectionElement> collectionElements = new ArrayList<>();
                    // Unlike the root element, this element names dummyCollection as its parent.
                    final CollectionElement searchCollectionElement = _entityFactory.createCollectionElementForSideloading(dummyCollection, searchCollection, 0, 0);
                    collectionElements.add(searchCollectionElement);
                    dummyCollection.setSideloadedCollectionElements(collectionElements);

                    // Build a collection element around the dummy collection
                    collectionElement = _entityFactory.createCollectionElementForSideloading(null, dummyCollection, 0, 0);

                } else if (loadType == LoadAt.Type.LOAD_VIA_SEARCH_RESULT) {

                    // find the search result for the specific search string
                    final boolean forSearch = true;
                    final Collection dummyCollection  = createDummyCollection(forSearch);
                    final String searchText = loadAt.getSearchString();
                    // Unlike createSearchCollection, this sets no entityId and no shell flag. It
                    // goes through getOrCreateFilteredCollection using the href expanded from the
                    // same search text.
                    final Collection searchResults = getSearchCollection(searchText);

                    // Add the search result collection to the collection
                    collectionElement = _entityFactory.createCollectionElementForSideloading(dummyCollection, searchResults, 0, 0);

                    final LoadAt.Target childTarget = loadAt.getChildTarget();
                    // With no child target, the element opens at its default scroll position.
                    if (childTarget != null) {
                        // Tell the collection element to display the specific child target when opened
                        collectionElement.setScrollPosition(new CollectionScrollPosition(childTarget.name), new NavigationController.ScrollDescriptor(this, false), false);
                    }
                } else if (loadType == LoadAt.Type.LOAD_VIA_SIDELOADING &&
                        sideloadDirs != null) {
                    // Build a publication and a collection from the articles found in the sideload directories.
                    final ArrayList<String> sideloadDirectories = loadAt.getSideloadDirs();
                    // Passes the whole list, so every sideload directory contributes its articles,
                    // and the combined list comes back sorted by URI.
                    final List<SideloadedArticle> sideloadedArticles = getSideloadingArticlesFromExtras(sideloadDirectories);
                    // A null or empty result builds nothing. The else branch logs the failure and
                    // the method returns null.
                    if (sideloadedArticles != null && !sideloadedArticles.isEmpty()) {
                        final CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
                        collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
                        // A random UUID serves as id, href and name, so each sideload run creates
                        // a new collection rather than reusing an earlier one.
                        collectionDescriptor.entityId = UUID.randomUUID().toString();
                        collectionDescriptor.selfHref = collectionDescriptor.entityId;
                        collectionDescriptor.name =  collectionDescriptor.entityId;
                        collectionDescriptor.isSideloaded = true;

                        // Create a Publication for the shell and set the shell's top level content
                        final PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
                        shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
                        final LinkDescriptor selfLink = new LinkDescriptor();
                        selfLink.name = "self";
                        selfLink.href = _settingsService.getPublicationHref();
                        final LinkDescriptor latestVersionLink = new LinkDescriptor();
                        latestVersionLink.name = "latestVersion";
                        latestVersionLink.href = _settingsService.getPublicationHref();
                        // The links map is keyed by the link's name, here "self".
                        shellPublicationDescriptor.links.put(selfLink.name, selfLink);
                        shellPublicationDescriptor.isShell = false;
                        shellPublicationDescriptor.topLevelContent = new HashMap<String, CollectionDescriptor>();
                        // The key "topLevelContent" holds the collection descriptor built above,
                        // which makes this collection the publication's top level content.
                        shellPublicationDescriptor.topLevelContent.put("topLevelContent", collectionDescriptor);
                        shellPublicationDescriptor.name = _settingsService.getProjectId();
                        shellPublicationDescriptor.publicationId = _settingsService.getProjectId();
                        // Example: project id "P1" gives "urn:P1". The same string is the key of
                        // the unversioned reference created below.
                        shellPublicationDescriptor.entityId = "urn:" + _settingsService.getProjectId();
                        shellPublicationDescriptor.selfHref = _settingsService.getPublicationHref();
                        final Publication publication = _entityFactory.getOrCreatePublication(shellPublicationDescriptor);
                        // Replaces the application-wide publication, so later calls that read
                        // MainApplication.getPublication() see this one, such as createSearchHref
                        // and the top level fallback.
                        MainApplication.setPublication(_entityFactory.getOrCreateUnversionedReference(shellPublicationDescriptor.entityId, publication));

                        // we filled in the top-level collection, so construct that.
                        collection = _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);

                        // Add the local collection elements to the collection
                        final ArrayList<CollectionElement> collectionElements = new ArrayList<CollectionElement>();
                        // Iterates the sorted list, so the element indexes 0, 1, 2 follow URI
                        // order.
                        for (int articleToSideLoadIndex = 0; articleToSideLoadIndex < sideloadedArticles.size(); ++articleToSideLoadIndex) {
                            final SideloadedArticle articleToSideLoad = sideloadedArticles.get(articleToSideLoadIndex);
                            final ArticleDescriptor articleDescriptor = new ArticleDescriptor();
                            // The article root comes from the URI's file path, and the folder name
                            // becomes both the article name and its title.
                            articleDescriptor.root = new File(articleToSideLoad.uri.getPath());
                            articleDescriptor.entityId = UUID.randomUUID().toString();
                            articleDescriptor.selfHref = articleDescriptor.entityId;
                            // True only for directories that ArticleViewUtils classified as
                            // FOLIO_ARTICLE in getSideloadedArticlesFromFile.
                            articleDescriptor.isLegacyFolioFormat = articleToSideLoad.isLegacyFolioFormat;
                            articleDescriptor.isSideloaded = true;
                            articleDescriptor.name = articleDescriptor.root.getName();
                            articleDescriptor.title = articleDescriptor.name;
                            articleDescriptor.links = new HashMap<String, LinkDescriptor>();
                            final LinkDescriptor articleFolioLink = new LinkDescriptor();
                            // These hrefs are bare file names rather than full URLs.
                            articleFolioLink.href = "manifest.xml";
                            articleDescriptor.links.put("articleFolio", articleFolioLink);
                            final LinkDescriptor contentUrlLink = new LinkDescriptor();
                            contentUrlLink.href = "Article.xml";
                            articleDescriptor.links.put("contentUrl", contentUrlLink);
                            Article article;
                            article = _entityFactory.getOrCreateArticle(articleDescriptor);
                            // The loop index is passed as the fourth argument, and the collection
                            // is the parent. Root elements elsewhere in this method pass 0 and a
                            // null parent.
                            collectionElements.add(_entityFactory.createCollectionElementForSideloading(collection, article, 0, articleToSideLoadIndex));
                        }
                        // The children are attached only after the loop has created all of them.
                        collection.setSideloadedCollectionElements(collectionElements);

                        // Add the local collection to the shell
                        collectionElement = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
                    } else {
                        DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get article list from the activity extras or from the model.");
                    }
                } else if (loadType == LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER) {

                    // This list was filled in getLoadAtFromIntent by the synchronous download.
                    final ArrayList<ArticleDescriptor> articleDescriptors = loadAt.getArticleDescriptors();

                    // A null or empty list leaves collectionElement null and logs nothing.
                    if(articleDescriptors != null && !articleDescriptors.isEmpty()) {

                        final CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
                        collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
                        collectionDescriptor.entityId = UUID.randomUUID().toString();
                        collectionDescriptor.selfHref = collectionDescriptor.entityId;
                        collectionDescriptor.name =  collectionDescriptor.entityId;
                        collectionDescriptor.isSideloaded = true;

                        // Create a Publication for the shell and set the shell's top level content
                        final PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
                        shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
                        final LinkDescriptor selfLink = new LinkDescriptor();
                        selfLink.name = "self";
                        selfLink.href = _settingsService.getPublicationHref();
                        final LinkDescriptor latestVersionLink = new LinkDescriptor();
                        latestVersionLink.name = "latestVersion";
                        latestVersionLink.href = _settingsService.getPublicationHref();
                        shellPublicationDescriptor.links.put(selfLink.name, selfLink);
                        shellPublicationDescriptor.isShell = false;
                        shellPublicationDescriptor.topLevelContent = new HashMap<String, CollectionDescriptor>();
                        shellPublicationDescriptor.topLevelContent.put("topLevelContent", collectionDescriptor);
                        shellPublicationDescriptor.name = _settingsService.getProjectId();
                        shellPublicationDescriptor.publicationId = _settingsService.getProjectId();
                        shellPublicationDescriptor.entityId = "urn:" + _settingsService.getProjectId();
                        shellPublicationDescriptor.selfHref = _settingsService.getPublicationHref();
                        final Publication publication = _entityFactory.getOrCreatePublication(shellPublicationDescriptor);
                        MainApplication.setPublication(_entityFactory.getOrCreateUnversionedReference(shellPublicationDescriptor.entityId, publication));

                        collection = _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);
                        final ArrayList<CollectionElement> collectionElements = new ArrayList<CollectionElement>();

                        // Each descriptor from the LoadAt is changed in place: its flags are set
                        // and its links map is replaced by one holding only contentUrl.
                        for (int articleToSideLoadIndex = 0; articleToSideLoadIndex < articleDescriptors.size(); ++articleToSideLoadIndex) {
                            final ArticleDescriptor articleDescriptor = articleDescriptors.get(articleToSideLoadIndex);
                            articleDescriptor.isLegacyFolioFormat = false;
                            articleDescriptor.isSideloaded = true;
                            articleDescriptor.isParsed = true;
                            articleDescriptor.isTrustedContent = true;
                            articleDescriptor.isServedFromPhoneGap = true;
                            articleDescriptor.links = new HashMap<String, LinkDescriptor>();
                            final LinkDescriptor contentUrlLink = new LinkDescriptor();
                            contentUrlLink.href = "http://" + phonegapServer + "/" + articleDescriptor.name + "/";
                            articleDescriptor.links.put("contentUrl", contentUrlLink);
                            Article article;
                            article = _entityFactory.getOrCreateArticle(articleDescriptor);
                            collectionElements.add(_entityFactory.createCollectionElementForSideloading(collection, article, 0, articleToSideLoadIndex));
                        }
                        collection.setSideloadedCollectionElements(collectionElements);
                        collectionElement = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
                    }
                } else {
                    // Reached for any other type, including the id-based types whose id is -1.
                    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "CollectionFragment.getCollectionElementIntent: invalid LoadAt parameters");
                }
            } else {
                // The lock guards only the query, and logging happens after it is released.
                try {
                    synchronized (CollectionElement.DATABASE_LOCK) {
                        collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
                    }
                    // A missing row and a query exception are both logged and leave the result
                    // null.
                    if (collectionElement == null) {
                        DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get collectionElement %d", collectionElementId);
                    }
                } catch (final SQLException e) {
                    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Invalid CollectionElementId requested: %s", collectionElementId);
                }
            }
        }

        return collectionElement;
    }

    /**
     * @return A reference to the Publication identified by 'loadAt', or null.
     */
    public UnversionedReference<Publication> getPublicationFromLoadAt(final LoadAt loadAt) {

        // Null unless a publication id is given and a matching row exists.
        UnversionedReference<Publication> publicationRef = null;

        // See if a publication ID has been specified
        final String publicationId = loadAt.getPublicationId();
        if (publicationId != null) {
            Publication publication;
            // Publication has its own DATABASE_LOCK, separate from the CollectionElement lock.
            synchronized (Publication.DATABASE_LOCK) {
                try {
                    publication = Publication.getDao().queryForId(publicationId);
                } catch (final SQLException e) {
                    // A query failure returns null without logging, so the caller cannot tell it
                    // apart from a publication that is not found.
                    return null;
                }
            }

            // If we found the publication, wrap it in a reference.
            if (publication != null) {
                // The publication's entity id is the key of the unversioned reference.
                publicationRef = _entityFactory.getOrCreateUnversionedReference(publication.getEntityId(), publication);
            }
        }

        return publicationRef;
    }
    /**
     * @return The top level CollectionElement identified by 'loadAt', or null.
     */
    public CollectionElement getTopLevelCollectionElementFromLoadAt(final LoadAt loadAt) {

        // See if a collection element ID has been specified
        final Integer collectionElementId = loadAt.getTopLevelCollectionElementId();

        CollectionElement collectionElement = null;

        // A null Integer means the LoadAt names no top level element, and the method returns null.
        if (collectionElementId != null) {
            synchronized (CollectionElement.DATABASE_LOCK) {
                try {
                    collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
                } catch (final SQLException e) {
                    // As in getPublicationFromLoadAt, a query failure returns null without
                    // logging.
                    return null;
                }
            }
        }

        return collectionElement;
    }

    /**
     * Builds a new sideloaded collection that opens to the content view. Its id, href and name are
     * one random UUID, so two calls never share a descriptor id. forSearch only sets isSearch.
     */
    private Collection createDummyCollection(final boolean forSearch) {
        final CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
        collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
        collectionDescriptor.entityId = UUID.randomUUID().toString();
        collectionDescriptor.selfHref = collectionDescriptor.entityId;
        collectionDescriptor.name =  collectionDescriptor.entityId;
        collectionDescriptor.isSideloaded = true;
        collectionDescriptor.isSearch = forSearch;
        return _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);
    }

    /**
     * Builds a shell search collection with a fresh random id whose href is the expanded search
     * URL, and creates it through createSearch rather than a get-or-create call.
     */
    private Collection createSearchCollection(final String filterText) {
        final CollectionDescriptor searchCollectionDescriptor = new CollectionDescriptor();
        searchCollectionDescriptor.isShell = true;
        searchCollectionDescriptor.entityId = UUID.randomUUID().toString();
        searchCollectionDescriptor.selfHref = createSearchHref(filterText);
        searchCollectionDescriptor.name = searchCollectionDescriptor.entityId;
        searchCollectionDescriptor.isSearch = true;
        searchCollectionDescriptor.searchKeyword = filterText;
        return _entityFactory.createSearch(searchCollectionDescriptor);
    }

    /**
     * Sets only the search href, the search flag and the keyword, and leaves it to
     * getOrCreateFilteredCollection to supply or find the collection for that href.
     */
    private Collection getSearchCollection(final String filterText) {
        final CollectionDescriptor searchCollectionDescriptor = new CollectionDescriptor();
        searchCollectionDescriptor.selfHref = createSearchHref(filterText);
        searchCollectionDescriptor.isSearch = true;
        searchCollectionDescriptor.searchKeyword = filterText;
        return _entityFactory.getOrCreateFilteredCollection(searchCollectionDescriptor);
    }

    /**
     * Needs a current publication in MainApplication, because the template comes from its search
     * href. The template is filled with the variables "query" (the search text) and "embed" =
     * "all".
     */
    private String createSearchHref(final String searchText) {
        final String searchTemplateUri = MainApplication.getPublication().getCurrent().getSearchHref();
        final Map<String, String> variableMap = new HashMap<String, String>();
        variableMap.put("query", searchText);
        variableMap.put("embed", "all");
        return _httpUtils.expandTemplates(searchTemplateUri, variableMap);
    }

    /**
     * Takes an Object. An ArrayList contributes one path per entry, from each entry's toString,
     * and any other value is used as a single path. A null value logs an error and returns null,
     * which the caller treats as failure.
     */
    private List<SideloadedArticle> getSideloadingArticlesFromExtras(final Object sideloadDirObject) {
        List<SideloadedArticle> articlesToSideload = null;
        if (sideloadDirObject == null) {
            DpsLog.e(DpsLogCategory.ARTICLE_CONTROLLER, "Sideload directory was null");
        } else {
            articlesToSideload = new ArrayList<SideloadedArticle>();
            if (sideloadDirObject instanceof ArrayList<?>) {
                final ArrayList<Object> list = (ArrayList<Object>) sideloadDirObject;
                for (final Object object : list) {
                    final File file = new File(object.toString());
                    articlesToSideload.addAll(getSideloadedArticlesFromFile(file));
                }
            } else {
                final File file = new File(sideloadDirObject.toString());
                articlesToSideload.addAll(getSideloadedArticlesFromFile(file));
            }
            // Sorts with SideloadedArticle.compareTo, so the articles come out in URI order
            // whatever order the directories were listed in.
            Collections.sort(articlesToSideload);
        }
        return articlesToSideload;
    }

    /**
     * Looks only one level down. A collection directory contributes those of its direct children
     * that are classified as folio or Jupiter articles, and other children are skipped without
     * recursing into them. An article directory contributes itself. Any other directory type gives
     * an empty list.
     */
    private List<SideloadedArticle> getSideloadedArticlesFromFile(final File path) {
            final List<SideloadedArticle> articles = new ArrayList<SideloadedArticle>();
            final ArticleViewUtils.DirectoryType directoryType = _articleViewUtils.getSideloadedDirectoryType(path);
            switch (directoryType) {
                case ARTICLE_COLLECTION:
                    // File.listFiles returns null when the path is not a readable directory, and
                    // then the collection contributes nothing.
                    final File[] files = path.listFiles();
                    if (files != null) {
                        for (final File file : files) {
                            final ArticleViewUtils.DirectoryType otherDirectoryType = _articleViewUtils.getSideloadedDirectoryType(file);
                            switch (otherDirectoryType) {
                                case FOLIO_ARTICLE:
                                    final Uri articleRoot = Uri.fromFile(file);
                                    articles.add(new SideloadedArticle(articleRoot, true));
                                    break;
                                case JUPITER_ARTICLE:
                                    final Uri jupiterArticleRoot = Uri.fromFile(file);
                                    articles.add(new SideloadedArticle(jupiterArticleRoot, false));
                                    break;
                            }
                        }
                    }
                    break;
                case FOLIO_ARTICLE:
                case JUPITER_ARTICLE:
                    final Uri articleRoot = Uri.fromFile(path);
                    // The legacy flag is true for FOLIO_ARTICLE and false for JUPITER_ARTICLE.
                    articles.add(new SideloadedArticle(articleRoot, directoryType == ArticleViewUtils.DirectoryType.FOLIO_ARTICLE ? true : false));
                    break;
            }
        return articles;
    }

    /**
     * Pairs an article root URI with its format flag. Ordering by URI gives the sideloaded
     * collection a stable sequence.
     */
    private final class SideloadedArticle implements Comparable<SideloadedArticle> {
        public final Uri uri;
        public final boolean isLegacyFolioFormat;

        public SideloadedArticle(final Uri uri, final boolean isLegacyFolioFormat) {
            this.uri = uri;
            this.isLegacyFolioFormat = isLegacyFolioFormat;
        }
        @Override
        public int compareTo(final SideloadedArticle another) {
            // Android's Uri.compareTo compares the string forms of the URIs, so the order is
            // lexicographic by path.
            return this.uri.compareTo(another.uri);
        }
    }

    /**
     * A static field set by the separate static injection class rather than by injectMembers, so
     * it is shared by all instances and stays null until that static injection has run.
     */
    @Inject static ArticleViewUtils _articleViewUtils;
    /**
     * These instance fields are filled by the inject adapter's injectMembers right after
     * construction. Every public method except getLoadAtFromIntent's extras checks depends on
     * them.
     */
    @Inject EntityFactory _entityFactory;
    @Inject HttpUtils _httpUtils;
    @Inject OperationFactory _operationFactory;
    @Inject SettingsService _settingsService;
}
