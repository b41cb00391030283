package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTask;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Base class for article download operations. Contains common logic to download a set
 * of article resources and supporting files
 */
public abstract class AbstractArticleDownloadOperation extends FileListDownloadOperation
{
    // Fields
    protected final Article _article;

    @Inject
    LoggingService _loggingService;

    /**
     * Null when the article has no manifest; shouldDownload then accepts every source.
     */
    private final Map<String, Resource> _validResources;
    /**
     * Built once from the manifest href; every download started by href or Resource resolves
     * against this URL.
     */
    private final String _manifestDownloadUrl;

    /**
     * Constructor
     *
     * @param article The Article entity to download
     * @param listener The object to receive progress notifications
     * @param downloadService The DpsDownloadManager service instance
     * @param threadUtils The DPS threading utility instance
     * @param settingsService The SettingsService instance
     * @param isStateChanging True if this operation changes the state of an Article
     * @throws java.io.IOException
     */
    public AbstractArticleDownloadOperation(Article article,
                                            DownloadTaskProgressListener listener,
                                            DpsDownloadManager downloadService,
                                            ThreadUtils threadUtils,
                                            BackgroundExecutor executor,
                                            SettingsService settingsService,
                                            boolean isStateChanging) throws IOException
    {
        // The inherited _settingsService is read below, so the superclass constructor must run
        // before the delivery URL is built.
        super(isStateChanging, article.getTempRoot(), article.getRoot(), listener, downloadService, threadUtils, executor, settingsService);
        _article = article;
        ArticleManifestDescriptor manifest = _article.getManifest();
        _validResources = manifest == null ? null : manifest.resources;
        _manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
    }
    
    /**
     * Constructor
     * @param article The Article entity to download
     * @param listener The object to receive progress notifications
     * @param downloadService The DpsDownloadManager service instance
     * @param threadUtils The DPS threading utility instance
     * @param settingsService The SettingsService instance
     * @throws java.io.IOException
     */
    public AbstractArticleDownloadOperation(Article article,
                                            DownloadTaskProgressListener listener,
                                            DpsDownloadManager downloadService,
                                            ThreadUtils threadUtils,
                                            BackgroundExecutor executor,
                                            SettingsService settingsService) throws IOException
    {
        // Same as the other constructor, but always state-changing.
        super(true, article.getTempRoot(), article.getRoot(), listener, downloadService, threadUtils, executor, settingsService);
        _article = article;
        ArticleManifestDescriptor manifest = _article.getManifest();
        _validResources = manifest == null ? null : manifest.resources;
        _manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
    }

    @Override
    protected Purgeable getPurgeable()
    {
        return _article;
    }

    /**
     * Legacy folio articles get null progress. Otherwise the maximum is the sum of manifest
     * lengths of the pending tasks. For example, two pending resources of length 1000 and 250 give
     * 1250.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        FileListDownloadProgress progress = null;

        if (!_article.isLegacyFolioFormat()) {
            int maxProgress = 0;
            HashMap<String, Resource> resources = _article.getManifest().resources;

            for (DpsDownloadTask task : pendingDownloads.values()) {

                // Tasks with no recorded source are skipped without a warning and add nothing.
                String source = _taskToSourceMap.get(task);
                if (source != null) {
                    Resource resource = resources.get(source);
                    if (resource != null) {
                        maxProgress += resource.length;
                    }
                    else {
                        // A source missing from the manifest adds zero, so the maximum undercounts
                        // rather than failing.
                        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "Failed to find a matching resource in the manifest resource list. This resource " +
                                "will not contribute to maximum download progress. %s", source);
                    }
                }
            }
            progress = new FileListDownloadProgress(maxProgress);
        }

        return progress;
    }
    
    /**
     * Prepare and start the download of the specified Resource
     * @param resource the Resource to download
     * @return the DpsDownloadTask instance or null if the resource is null
     * @throws IOException
     */
    protected final DpsDownloadTask prepareAndStartDownload (Resource resource, boolean isLooseFile) throws IOException
    {
        // A null resource starts nothing and returns null.
        return (resource == null) ? null : prepareAndStartDownload(resource.href, resource.md5, isLooseFile);
    }
    
    /**
     * Same as {@link #prepareAndStartDownload(com.cynovia.sitibv.dpp.russianews.model.vo.Resource, boolean)} but takes a String instead
     */
    protected final DpsDownloadTask prepareAndStartDownload (String href, String md5, boolean isLooseFile) throws IOException
    {
        // A null href returns null before the URL is built.
        return (href == null) ? null : prepareAndStartDownload(_manifestDownloadUrl, href, md5, isLooseFile);
    }
       
    @Override
    protected boolean shouldDownload(String source)
    {
        // Only sources listed in the manifest are downloaded, unless there was no manifest when
        // this operation was constructed.
        return _validResources == null || _validResources.containsKey(source);
    }

    @Override
    public String getThreadDescription()
    {
        // The article id labels the worker thread.
        return _article.getId();
    }

}
