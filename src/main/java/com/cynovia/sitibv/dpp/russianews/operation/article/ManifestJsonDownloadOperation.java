/*
 * Downloads an article's manifest.json from the delivery service into the article's storage.
 * doWork resolves the delivery URL from the article's content href and, for protected articles,
 * builds entitlement signature headers, storing both in fields before handing off to the
 * superclass's doWork. startDownloads then reads those fields to queue the single file download.
 * Success is only logged, while a failure is also sent as an ArticleDownloadError client event.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonDownloadOperation extends AbstractArticleDownloadOperation {

    @Inject EntitlementService _entitlementService;

    protected final Article _article;
    protected final Collection _collection;

    /**
     * Both fields stay null until doWork sets them, and startDownloads relies on them being set
     * first.
     */
    private String _manifestJsonUrl = null;
    private List<NameValuePair> _headers = null;

    public ManifestJsonDownloadOperation(Article article, Collection collection, DpsDownloadManager downloadManager, ThreadUtils threadUtils,
            SettingsService settingsService) throws IOException {
        super(article, null, downloadManager, threadUtils, null, settingsService, false);

        _article = article;
        _collection = collection;
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // No progress object is produced for this single-file download.
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        checkForInterruption();

        // A null delivery URL aborts the operation before any headers are built or any download is
        // started.
        _manifestJsonUrl = _settingsService.createDeliveryUrl(_article.getContentHref());
        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url. Was an article refresh operation performed?");
        }

        _headers = new ArrayList<>();
        // Only PROTECTED articles get headers. The entitlement is looked up with the collection's
        // product ids followed by the article's, e.g. [a] and [b, a] give [a, b, a], since concat
        // keeps duplicates.
        if (_article.getAccessState() == AccessState.PROTECTED) {
            // Protected content needs the entitlement signature headers
            Entitlement entitlement = _entitlementService.getExistingEntitlement(
                    Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
            // With no entitlement, or one whose isEntitlement is false, the header list stays
            // empty and the download still proceeds without signature headers.
            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // NO_WRAP keeps the Base64 ticket on a single line, because a header value cannot
                // contain line breaks.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8),
                        Base64.NO_WRAP)));
            }
        }

        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {

        DpsLog.d(DpsLogCategory.SHARED_RESOURCE,
                "Beginning manifest json download for article:%s",
                _article.getId());

        String manifestFile = "manifest.json";
        // ManifestJsonParseOperation reads manifest.json from the article root, so the file name
        // and final root passed here must match what it expects.
        prepareAndStartDownload(_manifestJsonUrl, _article.getTempRoot(), _article.getRoot(),
                manifestFile, null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE,
                "Successful manifest json download for article:%s",
                _article.getId());
    }

    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed manifest json download for article: " + _article.getId();
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE,
                errorMessage);

        // Besides the local warning, the failure is reported as an ArticleDownloadError event tied
        // to the article id.
        _loggingService.createLogBuilder()
                .setEntityId(_article.getId())
                .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                .setMessage(errorMessage).send();
    }
}
