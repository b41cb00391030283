package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.articlemodel.HtmlAsset;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.enums.AccessState;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Various article-related helper methods.
 */
@Singleton
public class ArticleViewUtils {

    /**
     * Set by injection after construction, so it stays null if this class is built with new; only
     * needsSynchronousEntitlementRefresh uses it.
     */
    @Inject
    BackgroundExecutor _executor;

    @Inject
    public ArticleViewUtils() {
    }

    /**
     * Tests whether an article is either a legacy or Jupiter HTML Article.
     */
    public boolean isHtmlArticle(ContentElement<?> e) {
        // Both checks return false for anything that is not an Article.
        return (isJupiterHtmlArticle(e) || isLegacyHtmlArticle(e));
    }

    /**
     * Tests whether an article is served from PhoneGap or HTMLIndex.
     */
    public boolean isJupiterHtmlArticle(ContentElement<?> e) {
        if (e instanceof Article) {
            Article article = (Article) e;
            // PhoneGap-served articles count as Jupiter HTML without looking at the manifest.
            if (article.isServedFromPhoneGap()) {
                return true;
            }
            ArticleManifestDescriptor manifest = article.getManifest();
            return (manifest != null) && (manifest.isHtmlIndexType());
        }
        return false;
    }

    /**
     * Tests whether an article has a single HTML tile.
     */
    public boolean isLegacyHtmlArticle(ContentElement<?> e) {
        if (e instanceof Article) {
            Article article = (Article) e;
            List<Tile> tiles = article.getTiles();
            // Exactly one tile is required; an article with several tiles is not legacy HTML even
            // if one of them holds HTML.
            return (tiles.size() == 1) && (tiles.get(0).content instanceof HtmlAsset);
        }
        return false;
    }

    /**
     * Returns the URI for the HTML Article content: the content href for PhoneGap content, otherwise
     * the Jupiter index or the legacy HTML tile. Returns null if none of these apply.
     */
    public Uri getHtmlArticleUri(Article article) {
        // The order is PhoneGap href, then manifest index, then single HTML tile; the first match
        // wins.
        if (article.isServedFromPhoneGap()) {
            return Uri.parse(article.getContentHref());
        }

        ArticleManifestDescriptor manifest = article.getManifest();
        if ((manifest != null) && "text/html".equals(manifest.indexType)) {
            // The index href is resolved relative to the article root directory.
            File file = new File(article.getRoot(), manifest.indexHRef);
            return Uri.fromFile(file);
        }

        List<Tile> tiles = article.getTiles();
        if ((tiles.size() == 1) && (tiles.get(0).content instanceof HtmlAsset)) {
            // The tile source is resolved relative to the article root directory, the same as the
            // manifest index.
            File file = new File(article.getRoot(), tiles.get(0).content.source);
            return Uri.fromFile(file);
        }

        return null;
    }

    /**
     * Returns the type of sideloaded article-like directoryType this path represents.
     */
    public DirectoryType getSideloadedDirectoryType(File directory) {
        boolean containsJupiterArticlePackage = false;
        boolean containsTopLevelFolioArticlePackage = false;
        boolean containsSubDirectoryFolioArticlePackage = false;
        boolean containsSubDirectoryJupiterArticlePackage = false;
        // listFiles returns null when the path is not a readable directory; all flags then stay
        // false and the result is NONE.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    // Names are compared case-insensitively, so MANIFEST.XML also counts.
                    if ("manifest.xml".compareToIgnoreCase(file.getName()) == 0) {
                        containsJupiterArticlePackage = true;
                    } else if ("Folio.xml".compareToIgnoreCase(file.getName()) == 0) {
                        containsTopLevelFolioArticlePackage = true;
                    } else if (file.isDirectory()) {
                        File[] subDirectoryFiles = file.listFiles();
                        if (subDirectoryFiles != null) {
                            for (File subDirectoryFile : subDirectoryFiles) {
                                if (subDirectoryFile != null) {
                                    // Once a flag is set, later subdirectories no longer test for
                                    // that name.
                                    if (!containsSubDirectoryFolioArticlePackage && "Folio.xml".compareToIgnoreCase(subDirectoryFile.getName()) == 0) {
                                        containsSubDirectoryFolioArticlePackage = true;
                                    } else if (!containsSubDirectoryJupiterArticlePackage && "manifest.xml".compareToIgnoreCase(subDirectoryFile.getName()) == 0) {
                                        containsSubDirectoryJupiterArticlePackage = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Precedence: a top-level manifest gives JUPITER_ARTICLE. A top-level Folio with no Folio
        // in any subdirectory gives FOLIO_ARTICLE. A subdirectory manifest, or a Folio at both
        // levels, gives ARTICLE_COLLECTION. A Folio found only in subdirectories gives NONE.
        return containsJupiterArticlePackage ? DirectoryType.JUPITER_ARTICLE :
                containsTopLevelFolioArticlePackage && !containsSubDirectoryFolioArticlePackage ? DirectoryType.FOLIO_ARTICLE :
                        containsSubDirectoryJupiterArticlePackage ||
                                (containsTopLevelFolioArticlePackage && containsSubDirectoryFolioArticlePackage) ? DirectoryType.ARTICLE_COLLECTION : DirectoryType.NONE;
    }

    /**
     * Enum representing the directoryType of articles.
     */
    public enum DirectoryType {
        ARTICLE_COLLECTION,
        FOLIO_ARTICLE,
        JUPITER_ARTICLE,
        NONE,
    }

    /**
     * Tests whether an article needs an update operation.
     */
    public boolean needsUpdateOperation(final Article article, final Collection collection) {

        // A non-sideloaded shell always needs an update, whatever its entitlements.
        if (needsRefresh(article)) {
            return true;
        }

        // The article's own entitlement is checked only when the collection must refresh
        // synchronously. Otherwise this returns false, although an asynchronous collection refresh
        // may have been queued.
        if (needsSynchronousEntitlementRefresh(collection, article)) {
            return needsEntitlementRefresh(article);
        }

        return false;
    }

    /**
     * Tests whether a content element is a shell that is not sideloaded and so needs a refresh.
     */
    public boolean needsRefresh(ContentElement contentElement) {
        if (!contentElement.isShell()) {
            return false;
        }

        if (contentElement.isSideloaded()) {
            return false;
        }

        return true;
    }

    /**
     * Tests whether a collection's or article's entitlements need to be refreshed.
     */
    public boolean needsEntitlementRefresh(ContentElement e) {
        // For a collection, only a missing entitlement triggers a refresh; sideloaded or free
        // state is not considered.
        if (e instanceof Collection) {
            return !((Collection) e).hasEntitlement();
        }
        if (e instanceof Article) {
            // Sideloaded and free articles never need an entitlement refresh.
            Article article = (Article) e;
            return !(e.isSideloaded() || article.getAccessState() == AccessState.FREE) && !((Article) e).hasEntitlement();
        }
        // Only collections and articles have entitlements.
        throw new IllegalArgumentException("Unexpected ContentElement " + e);
    }

    /**
     * Tests whether the collection's entitlements must be refreshed synchronously for this article.
     */
    public boolean needsSynchronousEntitlementRefresh(final Collection collection, final Article article) {
        // Returns true only when the collection lacks entitlement and the article is not FREE.
        if (needsEntitlementRefresh(collection)) {
            //If we have locked content, fetch the entitlements synchronously
            if (article.getAccessState() != AccessState.FREE) {
                return true;
            }
            // The article is free, so the collection's entitlements can be updated asynchronously.
            DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Asynchronously updating collection entitlements for %s", collection.getId());
            // This is a side effect of a query method. Each call made while the collection still
            // lacks entitlement queues another background refresh.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    collection.refreshEntitlements();
                }
            });
        }
        return false;
    }
}
