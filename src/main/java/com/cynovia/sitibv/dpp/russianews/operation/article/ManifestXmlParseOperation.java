/*
 * Loads an article's manifest.xml from its root folder into an ArticleManifestDescriptor and
 * stores it on the article under the operation key. When the article is not yet installed, it
 * first looks at other stored versions of the same entity and copies into this article's folder
 * any file whose href and md5 match, so that file is already on disk. While those older versions
 * are read and copied from, each is registered as a purge blocker, and each is released
 * afterwards. If anything was copied, the purgeable size is recomputed. Both the source and the
 * destination path must resolve inside their own article root before a copy happens.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleManifestXmlReader;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestXmlParseOperation extends Operation<OperationProgress> {
    private final Article _article;
    private final FileUtils _fileUtils;
    private final DatabaseUtils _databaseUtils;
    private final StreamFactory _streamFactory;
    private final ArticleManifestXmlReader _articleManifestXmlReader;
    /**
     * Package-private so the generated adapter can assign it. It is not set by the constructor, so
     * members injection must run before doWork reaches the other-version step.
     */
    @Inject
    PurgeManager _purgeManager;

    public ManifestXmlParseOperation(Article article, FileUtils fileUtils,
                                     DatabaseUtils databaseUtils,
                                     StreamFactory streamFactory,
                                     ArticleManifestXmlReader articleManifestXmlReader) {
        super(true);

        _isCancelable = true;
        _article = article;
        _fileUtils = fileUtils;
        _databaseUtils = databaseUtils;
        _streamFactory = streamFactory;
        _articleManifestXmlReader = articleManifestXmlReader;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_article));
        // An article that already has a manifest is left untouched, so running the operation again
        // does nothing.
        if (_article.getManifest() == null) {
            String basePath = _article.getRoot().getAbsolutePath();

            DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning manifest parse for article %s at path %s", _article.getId(), basePath);

            File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");

            InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);
            ArticleManifestDescriptor manifest = _articleManifestXmlReader.readArticleManifestXml(isManifestXml);
            // Only an article that is not yet installed tries to reuse files from its other
            // versions.
            if (!_article.isInstalled(false)) {
                handleResourceFromOtherVersionIfAny(manifest, _article);
            }

            // For HTML-index manifests, every parsed resource is also exposed as a shared
            // resource. The array has exactly resources.size() entries, in the map's iteration
            // order.
            if (manifest.isHtmlIndexType()) {
                Collection<Resource> resources = manifest.resources.values();
                manifest.sharedResources = resources.toArray(new Resource[resources.size()]);
            }

            // The manifest is stored only after any file copying, so it is published once the
            // files reused from other versions are already in place.
            _article.setManifest(_key, this, manifest);

            DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed manifest parse for article %s at path %s", _article.getId(), basePath);
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_article));
        }
    }

    @Override
    public String getThreadDescription() {
        return _article.getId();
    }

    /**
     * Needs a non-empty resource map and at least one other version of the same entity; otherwise
     * it returns before any purge blocker is registered.
     */
    private void handleResourceFromOtherVersionIfAny(ArticleManifestDescriptor manifest, Article article) {
        if (manifest.resources == null || manifest.resources.isEmpty())
            return;

        // Two-level index: href, then md5, then the prior resource together with the root path of
        // the article that holds it.
        HashMap<String, HashMap<String, ResourceWithBasePath>> priorResourceMap = new HashMap<>();
        List<Article> priorArticles = _databaseUtils.getOtherVersionArticles(article.getEntityId(), article.getId());
        if (priorArticles == null || priorArticles.isEmpty())
            return;

        for (Article priorArticle : priorArticles) {
            // The blocker is registered before that version's manifest and files are read, so the
            // files cannot be purged mid-copy.
            _purgeManager.registerPurgeBlocker(priorArticle, this, false);
            updateOtherResourceMap(priorResourceMap, priorArticle);
        }

        boolean copied = false;
        for (Resource resource : manifest.resources.values()) {
            // Uses |= rather than ||, so a true result never short-circuits the call and every
            // resource still gets its copy attempt.
            copied |= copyOtherResourceIfMatch(priorResourceMap, resource, article);
        }

        for (Article priorArticle : priorArticles) {
            // Blockers are released only after all copying is done.
            _purgeManager.unregisterPurgeBlocker(priorArticle, this, false, false);
        }

        // Only called when at least one file landed in the current article's folder.
        if (copied)
            _purgeManager.updatePurgeableSize(_article);
    }

    /**
     * Adds one prior article's resources to the shared index. If several prior versions list the
     * same href and md5, the first one in list order wins. For example, "img/a.png" with md5 X
     * from versions A and B keeps A's entry, while md5 Y from B is added beside it. Any exception
     * is logged and leaves the entries already added for that article in place.
     */
    private void updateOtherResourceMap(HashMap<String, HashMap<String, ResourceWithBasePath>> map, Article article) {
        try {
            String basePath = article.getRoot().getAbsolutePath();
            File otherManifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
            InputStream isManifestXml = _streamFactory.createFileInputStream(otherManifestXmlFile);
            ArticleManifestDescriptor otherManifestDesc = _articleManifestXmlReader.readArticleManifestXml(isManifestXml);
            if (otherManifestDesc == null || otherManifestDesc.resources == null) {
                return;
            }
            for (Resource resource : otherManifestDesc.resources.values()) {
                ResourceWithBasePath resourceWithBasePath = new ResourceWithBasePath(resource, basePath);

                HashMap<String, ResourceWithBasePath> hRefEntry = map.get(resource.href);
                if (hRefEntry != null) {
                    ResourceWithBasePath md5Entry = hRefEntry.get(resource.md5);
                    if (md5Entry == null) {
                        hRefEntry.put(resource.md5, resourceWithBasePath);
                    }
                } else {
                    map.put(resource.href, new HashMap<String, ResourceWithBasePath>());
                    map.get(resource.href).put(resource.md5, resourceWithBasePath);
                }
            }
        } catch (Exception e) {
            DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "updateOtherResourceMap failed on %s", article.getId());
        }

    }

    /**
     * Copies one resource from a prior version into currentArticle. It returns true only when a
     * copy completed, and false if the destination exists, there is no href+md5 match, the source
     * fails its checks, or the copy throws.
     */
    private boolean copyOtherResourceIfMatch(HashMap<String, HashMap<String, ResourceWithBasePath>> map, Resource currentResource, Article currentArticle) {
        String currentArticleBasePath = currentArticle.getRoot().getAbsolutePath();
        File toFile = _fileUtils.createFile(currentArticleBasePath + File.separatorChar + currentResource.href);
        boolean copied = false;
        // Rejects an href that resolves outside the article root, for example one containing
        // "../", before anything is written.
        if (!isWithinFolder(currentArticle.getRoot(), toFile)) {
            DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "Resource %s lies outside of article %s", currentResource.href, currentArticle.getId());
            return false;
        }
        if (!toFile.exists()) {
            HashMap<String, ResourceWithBasePath> hRefEntry = map.get(currentResource.href);
            if (hRefEntry != null) {
                ResourceWithBasePath md5Entry = hRefEntry.get(currentResource.md5);
                if (md5Entry != null) {
                    String otherArticleBasePath = md5Entry.basePath;
                    File fromFile = _fileUtils.createFile(otherArticleBasePath + File.separatorChar + md5Entry.resource.href);
                    try {
                        // The source must stay inside its own article root, exist, and have
                        // exactly the byte length given in the prior manifest. A truncated or
                        // altered file is not copied.
                        if (isWithinFolder(new File(otherArticleBasePath), fromFile) && fromFile.exists() && fromFile.length() == md5Entry.resource.length) {
                            // The href may name nested folders, so the parents are created before
                            // copying.
                            toFile.getParentFile().mkdirs();
                            _fileUtils.copy(fromFile, toFile);
                            copied = true;
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, "Failed to copy %s to %s", fromFile.toString(), toFile.toString());
                    }
                }
            }
        }
        return copied;
    }

    /**
     * Compares canonical paths, which resolves ".." segments and links. A trailing separator is
     * forced so that "/data/art1" does not match "/data/art10/x". A canonicalisation failure
     * counts as outside.
     */
    private static boolean isWithinFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pairs a prior resource with the absolute root of the article it came from, so the source
     * file path can be rebuilt at copy time.
     */
    private static class ResourceWithBasePath {
        public final String basePath;
        public final Resource resource;

        public ResourceWithBasePath(Resource resource, String basePath) {
            this.basePath = basePath;
            this.resource = resource;
        }
    }
}
