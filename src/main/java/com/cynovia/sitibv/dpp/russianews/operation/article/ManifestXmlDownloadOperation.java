/*
 * Downloads an article's manifest.xml and records its progress on the article's download state.
 * doWork logs timing, resolves the manifest URL and adds entitlement signature headers for
 * protected articles. It then marks the article DOWNLOAD_INITIATED, persists it and runs the
 * superclass's doWork; startDownloads reads the URL and headers from the fields doWork set. On
 * success the article is marked MANIFEST_XML and persisted, and a persist failure is only logged.
 * On failure an ArticleDownloadError event is sent.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import android.util.Base64;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTask;
import com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.enums.AccessState;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Download an Article manifest.xml
 */
public class ManifestXmlDownloadOperation extends AbstractArticleDownloadOperation {

    @Inject EntitlementService _entitlementService;

    protected final Article _article;
    protected final Collection _collection;

    /**
     * Both are set in doWork and read by startDownloads, and stay null until doWork runs.
     */
    private String _manifestXmlUrl = null;
    private List<NameValuePair> _headers = null;

    /**
     * Construct a download operation for the Article manifest.xml file
     */
    public ManifestXmlDownloadOperation(Article article, Collection collection,
                                        DpsDownloadManager downloadManager, ThreadUtils threadUtils,
                                        SettingsService settingsService) throws IOException {
        // Unlike the manifest.json operation, this calls the superclass constructor without the
        // trailing boolean.
        super(article, null, downloadManager, threadUtils, null, settingsService);

        _article = article;
        _collection = collection;
    }

    @Override
    public void doWork() throws Throwable {
        // The PERFORMANCE start and end entries bracket the whole download for timing.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_article));

        checkForInterruption();

        // Uses the manifest href, not the content href used for manifest.json. A null result
        // aborts the operation before any article state is changed.
        _manifestXmlUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
        if (_manifestXmlUrl == null) {
            throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
        }

        _headers = new ArrayList<>();
        if (_article.getAccessState() == AccessState.PROTECTED) {
            // The lookup list is the collection's product ids followed by the article's, with
            // duplicates kept. Articles that are not PROTECTED skip this and send no extra
            // headers.
            Entitlement entitlement = _entitlementService.getExistingEntitlement(
                    Lists.newArrayList(Iterables.concat(_collection.getProductIds(),
                                                        _article.getProductIds())));
            if (entitlement != null) {
                // do not add headers if no entitlement is available.
                if (entitlement.isEntitlement()) {
                    _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                    _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                    // The access ticket is encoded as UTF-8 and then as Base64 without line
                    // wrapping, so it fits in one header value.
                    _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(
                            entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8),
                            Base64.NO_WRAP)));
                }
            }
        }
        // Set the status of article to reflect that we've started the download.
        _article.setDownloaded(_key, this, Article.DownloadPart.DOWNLOAD_INITIATED);
        // This persist is not guarded, so an SQLException here ends doWork before super.doWork
        // runs, unlike the persist in onOperationSuccess.
        _article.persist();

        super.doWork();

        // Reached only when super.doWork returns normally, so failed downloads log no end entry.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_article));
    }

    @Override
    protected OperationProgress getOperationProgress(
            HashMap<File, DpsDownloadTask> pendingDownloads) {
        // No progress object is built, and with the empty updateProgress below, nothing is
        // reported while downloading.
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress progress) {
        // no need to notify progress on manifest download
    }

    @Override
    protected void startDownloads() throws Exception {
        // Download the manifest using the manifest xml url.
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD,
                 "Beginning manifest xml download for article. name: %s, id: %s, local storage: %s",
                 DpsLog.getName(_article),
                 _article.getId(),
                 _article.getLocalStorageId());
        // The file is named manifest.xml and gets the same temp and final roots as the
        // manifest.json download, along with the headers built in doWork.
        prepareAndStartDownload(_manifestXmlUrl,
                                _article.getTempRoot(),
                                _article.getRoot(),
                                "manifest.xml",
                                null,
                                _headers,
                                true);
    }

    @Override
    protected void onOperationSuccess() {
        // Set the downloaded flag to indicate that we've successfully downloaded the manifest xml
        _article.setDownloaded(_key, this, Article.DownloadPart.MANIFEST_XML);

        // A persist failure is logged and reported as ArticleManifestError but does not turn the
        // download into a failure; the in-memory MANIFEST_XML flag stays set.
        try {
            // Flush the change to the db
            _article.persist();
        } catch (SQLException e) {

            // A failure to persist to the db does not fail the download.
            DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist Article changes");

            _loggingService.createLogBuilder()
                    .setEntityId(_article.getId())
                    .setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
                    .setMessage("Failed to persist Article changes").send();
        }
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD,
                 "Successful manifest xml download for article: %s",
                 DpsLog.getName(_article));
    }

    @Override
    protected void onOperationFailure() {
        // Failures are logged as a warning and sent as an ArticleDownloadError event for the
        // article id.
        String errorMessage = "Failed manifest xml download for article: " + _article.getId();
        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD,
                 errorMessage);

        _loggingService.createLogBuilder()
                .setEntityId(_article.getId())
                .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                .setMessage(errorMessage).send();
    }
}
