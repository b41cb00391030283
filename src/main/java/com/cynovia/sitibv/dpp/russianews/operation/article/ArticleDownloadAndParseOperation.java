/*
 * Downloads an article's manifest resources and parses its article and overlays XML on a
 * background executor, then applies the result to the Article. startDownloads either goes straight
 * to parsing when seed assets were pre-downloaded, or starts the overlays and article XML
 * downloads first and the remaining resources in priority order. Parsing is scheduled at most once
 * through parseArticleAndOverlaysXmlIfNecessary, which both startDownloads and the XML download
 * callbacks call, and the latch it creates lets doWork wait for the parse before recording a
 * failure or updating the Article. The Jupiter parse also works out the shared resources: manifest
 * entries that no tile or overlay references.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.AudioOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ButtonOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HyperlinkOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImagePanOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageSequenceOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MultiStateOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScrollableFrameOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleReaderException;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleXmlReader;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.FolioXmlReader;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTask;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTaskStatus;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Downloads & Parses an entire article from seed assets
 * 
 * @see AbstractArticleDownloadOperation
 * @see ArticleDownloadAndParseOperationBucket
 */
public class ArticleDownloadAndParseOperation
        extends AbstractArticleDownloadOperation
{
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;
    /**
     * Computed once in the constructor; when true, startDownloads does not start the two XML files
     * ahead of the rest, so both XML task fields stay null and parsing is not held back by them.
     */
    private final boolean _isJupiterHtmlArticle;
    private final String _articleId;
    
    /**
     * Keyed by resource source path; filled from the manifest during the Jupiter parse, then
     * stripped of every source a tile or overlay references, and what is left becomes the
     * manifest's shared resources.
     */
    private final HashMap<String, Resource> _resources = new HashMap<String, Resource>();

    /**
     * Set by the Dagger members adapter after construction, so it is null inside the constructor;
     * it runs the parse runnable and must be injected before startDownloads runs.
     */
    @Inject
    BackgroundExecutor _executor;

    /**
     * Non-null only when startDownloads started that XML file itself; null means parsing need not
     * wait for it. onDownloadTaskSuccess compares callbacks against these by identity.
     */
    private DpsDownloadTask _articleXmlDownloadTask = null;
    private DpsDownloadTask _overlaysXmlDownloadTask = null;

    /**
     * Stays null until a parse is scheduled and is created once under the instance lock, so a
     * non-null value both marks the parse as scheduled and lets doWork wait for it; volatile
     * because download callbacks, the executor thread and doWork may run on different threads.
     */
    private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
    /**
     * Written by the parse runnable and read by doWork only after the latch is released, which
     * gives doWork the cause to fail the operation with.
     */
    private volatile Exception _articleAndOverlaysXmlParseException = null;
    /**
     * Stays null when the parse is skipped, either because the Article is already parsed or its
     * manifest uses an HTML index; doWork then only marks the Article parsed.
     */
    private volatile ArticleDescriptor _parsedDescriptor = null;
    
    /**
     * Runs on the executor, so exceptions are stored instead of thrown; counting down in finally
     * releases doWork's await whether the parse succeeds or fails.
     */
    private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable(){
        @Override
        public void run()
        {
            try
            {
                parseArticleAndOverlaysXml();
            }
            catch (Exception e)
            {
                _articleAndOverlaysXmlParseException = e;
            }
            finally
            {
                _articleAndOverlaysXmlParseLatch.countDown();
            }
        }
    };

    /**
     * Instantiate a new ArticleDownloadAndParseOperation for
     * the provided Article, with a listener to be notified of Progress
     * and a DpsDownloadManager to do the actual Asset file downloading
     * 
     * @param article
     * @param progressListener
     * @param downloadManager
     * @param threadUtils
     * @param settingsService
     */
    public ArticleDownloadAndParseOperation(
            Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener,
            DpsDownloadManager downloadManager, ThreadUtils threadUtils,
            SettingsService settingsService, FileUtils fileUtils, StreamFactory streamFactory,
            ArticleXmlReader articleXmlReader, FolioXmlReader folioXmlReader,
            ArticleViewUtils articleViewUtils) throws IOException
    {
        // The inherited _article, _key and _loggingService used throughout this class come from
        // this superclass call.
        super(article, progressListener, downloadManager, threadUtils, null, settingsService);
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        _isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_article);
        _articleId = _article.getId();
    }
    
    /**
     * Called through the superclass; the XML files are started before any other resource so
     * parsing can begin as early as possible, and parsing may start here directly when no XML task
     * is pending.
     */
    @Override
    protected void startDownloads() throws IOException
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Initializing full article download and parse for article: %s", _articleId);
        
        //If we've previously pre-downloaded the seed assets, just parse the Articles & Overlays XML files
        if(_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS))
        {
            //Kick off the Article & Overlays Parsing when possible
            parseArticleAndOverlaysXmlIfNecessary();
        }
        else
        {
            //Else, enqueue all Manifest Resources for download
            ArticleManifestDescriptor manifest = _article.getManifest();
            Collection<Resource> resources = manifest.resources.values();
            if(resources != null)
            {
                //Order the remaining resources so they are started in priority order
                PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);

                // For non-Jupiter-HTML articles the overlays and article XML are taken out of the
                // queue and started first, so they are not downloaded twice. When a manifest lacks
                // one of them, its task stays null and the parse call below does not wait for it.
                if(!_isJupiterHtmlArticle)
                {
                    //Download the Overlays XML file
                    Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);
                    if(overlaysXmlResource != null)
                    {
                        // Removal uses equals on Resource; the same instance taken from the map is
                        // removed from the queue built from that map's values.
                        prioritizedResources.remove(overlaysXmlResource);
                        _overlaysXmlDownloadTask = prepareAndStartDownload(overlaysXmlResource, true);
                    }

                    //Download the Article XML file
                    Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);
                    if(articleXmlResource != null)
                    {
                        prioritizedResources.remove(articleXmlResource);
                        _articleXmlDownloadTask = prepareAndStartDownload(articleXmlResource, true);
                    }
                }
                
                //Start the Article & Overlays Parsing when possible
                parseArticleAndOverlaysXmlIfNecessary();

                //Now pull through the priority queue starting those downloads
                Resource r = prioritizedResources.poll();
                // The queue has no comparator, so resources come out in Resource's natural order,
                // smallest first; with three resources ranked 1, 2, 3, downloads start in that
                // order.
                while(r != null)
                {
                    prepareAndStartDownload(r, true);
                    r = prioritizedResources.poll();
                }
            }
        }
    }

    /**
     * Once the superclass work finishes, the parse result is applied only in the ACTIVE or
     * COMPLETED state; any other state skips waiting on the latch.
     */
    @Override
    public void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning article download and parse for article: %s", _articleId);
        
        super.doWork();
        switch(getState())
        {
            case ACTIVE :
            case COMPLETED :
                // A null latch means no parse was ever scheduled, for example because the Article
                // was already parsed or an XML task did not succeed, so nothing is applied.
                if(_articleAndOverlaysXmlParseLatch != null)
                {
                    //Wait for the ArticleAndOverlays XML to be parsed
                    _articleAndOverlaysXmlParseLatch.await();
                    
                    //If there was an error, fail the operation
                    if(_articleAndOverlaysXmlParseException != null)
                    {
                        // A parse failure fails the whole operation even when every download
                        // succeeded.
                        setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
                    }
                    else if(!_article.isParsed())
                    {
                        // With an HTML-index manifest the parse returns early without a
                        // descriptor, so the Article is only flagged parsed; otherwise it is
                        // updated from the parsed descriptor.
                        if(_parsedDescriptor == null)
                        {
                            //Nothing was parsed, just mark the Article as parsed
                            _article.setParsed(_key, this, true);
                        }
                        else
                        {
                            //Update the Article with the parsed Descriptor
                            _article.updateWith(_key, this, _parsedDescriptor, false);
                        }
                    }
                }
                break;
            default :
                break;
        }
    }

    /**
     * Cancel, pause and resume each log the request and leave the actual state change to the
     * superclass.
     */
    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article download and parse Operation for article: %s", _articleId);

        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Pausing article download and parse Operation for article: %s", _articleId);

        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Resuming article download and parse Operation for article: %s", _articleId);

        return super.resume();
    }

    /**
     * Both download parts are recorded and persisted only when the Article does not already report
     * them, which avoids a redundant persist after a pre-downloaded run.
     */
    @Override
    protected void onOperationSuccess() throws Throwable
    {
        if(!_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML))
        {
            //Set the Download Part on the Article
            _article.setDownloaded(_key, this, Article.DownloadPart.PRE_DOWNLOADED_ASSETS, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
            _article.persist();
        }

        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful article download and parse for article: %s", _articleId);
    }

    /**
     * Logs a warning locally and sends an ArticleDownloadError event keyed by the article id.
     */
    @Override
    protected void onOperationFailure()
    {
        //Log the Error
        final String errorMessage = "Failed article download and parse for article" + _articleId;
        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, errorMessage);

        //Log the Error via the LoggingService
        _loggingService.createLogBuilder()
            .setEntityId(_articleId)
            .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
            .setMessage(errorMessage)
            .send();
    }

    /**
     * The article id identifies the worker thread running this operation.
     */
    @Override
    public String getThreadDescription()
    {
        return _articleId;
    }
    
    /**
     * Can be called concurrently from startDownloads and download callbacks; the lock together
     * with the null-latch check schedules the parse at most once. For example, if the article XML
     * has succeeded but the overlays XML is still running, nothing starts; the overlays success
     * callback calls again, both tasks now report SUCCEEDED, and the parse is scheduled.
     */
    private void parseArticleAndOverlaysXmlIfNecessary()
    {
        if(!_article.isParsed())
        {
            synchronized(this)
            {
                if(_articleAndOverlaysXmlParseLatch == null &&
                        (_articleXmlDownloadTask == null || _articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED) &&
                        (_overlaysXmlDownloadTask == null || _overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED))
                {
                    // The latch is created before the runnable is handed to the executor, so its
                    // countDown never sees a null latch.
                    _articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
                    _executor.execute(_articleAndOverlaysXmlParseRunnable);
                }
            }
        }
    }
    
    /**
     * Runs on the executor thread and checks isParsed again, since the Article may have been
     * parsed after scheduling; each branch leaves the descriptor in _parsedDescriptor rather than
     * returning it.
     */
    private void parseArticleAndOverlaysXml() throws Exception
    {
        final ArticleManifestDescriptor manifest = _article.getManifest();
        if(!_article.isParsed())
        {
            if(_article.isLegacyFolioFormat())
            {
                parseLegacyFolioFormat();
            }
            else
            {
                // Manifests with an HTML index have no article XML to read, so no descriptor is
                // produced.
                if(manifest != null && manifest.isHtmlIndexType())
                {
                    return;
                }
                try
                {
                    parseJupiterArticleFormat();
                }
                catch(Exception e)
                {
                    // Only Jupiter parse errors send an ArticleParseError event; the exception is
                    // rethrown so the runnable stores it and doWork fails the operation.
                    _loggingService.createLogBuilder()
                    .setEntityId(_articleId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleParseError)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                    .setMessage("Error parsing Article or Overlay xml file")
                    .send();
                    throw e;
                }
            }
        }
    }
    
    /**
     * Only the two XML tasks can unblock parsing; completions of all other resources are ignored
     * here.
     */
    @Override
    protected void onDownloadTaskSuccess(DpsDownloadTask task)
    {
        if(task == _articleXmlDownloadTask || task == _overlaysXmlDownloadTask)
        {
            //Parse the Overlays & Articles XML when possible... or verify that it already happened
            parseArticleAndOverlaysXmlIfNecessary();
        }
    }
    
    /**
     * Reads the index file named by the manifest under the article root, plus the overlays file
     * when the manifest names one, then derives the shared resource list from what the parsed
     * descriptor does not reference.
     */
    private void parseJupiterArticleFormat() throws Exception
    {
        final File root = _article.getRoot();
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _articleId, root);
    
        final ArticleManifestDescriptor manifest = _article.getManifest();
        final File articleXmlFile = _fileUtils.createFile(
                root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        // Opened before the try, so a failure here leaves nothing to close; a failure opening the
        // overlays stream still closes this one in the finally block.
        final InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
        InputStream isOverlayXml = null;
        final ArticleDescriptor articleDescriptor;
        try
        {
        
        final File file = manifest.overlaysHRef == null ? null : 
            _fileUtils.createFile(
                    root.getAbsolutePath() + File.separatorChar + manifest.overlaysHRef);
        if(file != null)
        {
            isOverlayXml = _streamFactory.createFileInputStream(file);
        }
        
            articleDescriptor = _articleXmlReader.readArticleXml(_article, isArticleXml, isOverlayXml, root, false);
        }
        finally
        {
            closeQuietly(isArticleXml);
            closeQuietly(isOverlayXml);
        }
        
        //Store the manifest resources and filter out the assets
        //referenced by the Article XML file
        _resources.putAll(manifest.resources);
        // Example: manifest resources A, B and C where one overlay references B leaves A and C in
        // the map.
        removeManifestAssetsFromResourceSet(articleDescriptor);
        
        //Set the shared resources remaining in the resource set on the manifest descriptor
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);
        
        //Finally, mark the Article as parsed
        articleDescriptor.isParsed = true;
        // Published only after the descriptor is fully built, so doWork, which reads it after the
        // latch releases, sees a complete result.
        _parsedDescriptor = articleDescriptor;
        
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _articleId, root);
    }
    
    /**
     * Legacy articles always use a fixed Folio.xml under the article root and do not compute
     * shared resources.
     */
    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException
    {
        final File root = _article.getRoot();
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _articleId, root);

        final String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";
        final File articleXmlFile = _fileUtils.createFile(articleFilePath);
        final InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        final ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);

        //Mark the parsed descriptor as parsed and keep it
        parsedArticleDesc.isParsed = true;
        _parsedDescriptor = parsedArticleDesc;

        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed legacy format article parse for article %s at path %s", _articleId, root);
    }

    /**
     * Removes the source files for the provided {@link ArticleDescriptor}
     * from the {@link #_resources} resource list.
     * 
     * @param parsedArticleDesc
     */
    private void removeManifestAssetsFromResourceSet(ArticleDescriptor parsedArticleDesc)
    {
        //Look for resources in the Tiles
        if(parsedArticleDesc.tiles != null)
        {
            // Each tile can hold two assets, its browse thumbnail and its content; either may be
            // null.
            for(Tile tile : parsedArticleDesc.tiles)
            {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }
        
        //Look for resources in all the Overlays
        if(parsedArticleDesc.overlays != null)
        {
            // Top-level overlays only; nested overlays are reached through the recursion in
            // removeOverlaySourcesFromResourceSet.
            for(Overlay overlay : parsedArticleDesc.overlays)
            {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }
    
    /**
     * Removes the source file for the provided {@link Overlay} from the {@link #_resources}
     * resource list.  This method is recursive, as some {@link Overlay}s have inner members
     * that also define source files, and those need to be removed as well.
     * 
     * @param overlay
     */
    private void removeOverlaySourcesFromResourceSet(Overlay overlay)
    {
        // Each overlay type exposes its files through different fields; an overlay of a type not
        // listed here removes nothing.
        if(overlay instanceof ImageOverlay)
        {
            removeAssetFromResourceSet(((ImageOverlay)overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay)overlay).asset);
        }
        else if(overlay instanceof HyperlinkOverlay)
        {
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).upStateAssetSource);
        }
        else if(overlay instanceof MultiStateOverlay)
        {
            // Every state's children are walked, so their state map and child lists are assumed
            // non-null.
            for(MultiStateOverlay.State state : ((MultiStateOverlay)overlay).states.values())
            {
                for(Overlay msoChild : state.children)
                {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        }
        else if(overlay instanceof ButtonOverlay)
        {
            removeAssetFromResourceSet(((ButtonOverlay)overlay).downAsset);
            removeAssetFromResourceSet(((ButtonOverlay)overlay).normalAsset);
            removeAssetFromResourceSet(((ButtonOverlay)overlay).selectedAsset);
        }
        else if(overlay instanceof ScrollableFrameOverlay)
        {
            // Nested children are handled by recursion, so frames nested at any depth are covered.
            for(Overlay scrollChild : ((ScrollableFrameOverlay)overlay).children)
            {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        }
        else if(overlay instanceof VideoOverlay)
        {
            removeSourceFromResourceSet(((VideoOverlay)overlay).source);
        }
        else if(overlay instanceof ImageSequenceOverlay)
        {
            removeAssetListFromResourceSet(((ImageSequenceOverlay)overlay).assets);
        }
        else if(overlay instanceof ImagePanOverlay)
        {
            removeAssetFromResourceSet(((ImagePanOverlay)overlay).asset);
        }
        else if(overlay instanceof AudioOverlay)
        {
            AudioOverlay audioOverlay = (AudioOverlay)overlay;
            removeSourceFromResourceSet(audioOverlay.source);
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
    }

    /**
     * Removes a list of {@link Asset}s from the {@link #_resources}
     * resources map
     * 
     * @param assets
     */
    private void removeAssetListFromResourceSet(List<Asset> assets)
    {
        // A null list removes nothing.
        if(assets != null)
        {
            for(Asset asset : assets)
            {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    /**
     * Removes the provided {@link Asset} from the 
     * {@link #_resources} resources map
     * 
     * @param asset
     */
    private void removeAssetFromResourceSet(Asset asset)
    {
        // A null asset, for instance a tile without a thumbnail, is skipped.
        if(asset != null)
        {
            removeSourceFromResourceSet(asset.source);
        }
    }

    /**
     * Removes the provided source file reference
     * from the {@link #_resources} resources map
     * 
     * @param source
     */
    private void removeSourceFromResourceSet(String source)
    {
        if(source != null)
        {
            // Removing a source that is not a manifest key, or was already removed, changes
            // nothing.
            _resources.remove(source);
        }
    }

    /**
     * Closes the provided stream, if any, logging a failure to close.
     * 
     * @param stream
     */
    private void closeQuietly(InputStream stream)
    {
        // A close failure is only logged, so it never replaces the exception or result of the
        // parse that used the stream.
        if(stream != null)
        {
            try
            {
                stream.close();
            }
            catch(IOException e)
            {
                DpsLog.w(DpsLogCategory.ARTICLE_PROCESSING, "Unable to close stream for article: " + _articleId);
            }
        }
    }
}
