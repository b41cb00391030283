/*
 * Downloads a shared resource's manifest.json into the resource's root through the
 * FileListDownloadOperation machinery, sending entitlement headers when the article is protected.
 * doWork builds the header list and the delivery URL before it calls the superclass doWork, and
 * startDownloads reads both values to request the single file. A successful download sets and
 * persists the JSON download flag that SharedResourceDownloadOperationList checks, and a failure
 * is only logged. Progress reporting is turned off, and the operation cannot be cancelled or
 * paused.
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
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.enums.AccessState;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation {

    /**
     * Filled by the Dagger members adapter after construction, so it is only usable from doWork,
     * not from the constructor.
     */
    @Inject
    EntitlementService _entitlementService;

    private final Collection _collection;
    private final Article _article;
    private final SharedResource _sharedResource;
    private final String _sharedResourceId;
    /**
     * Both fields stay null until doWork sets them, so startDownloads must not run before doWork.
     */
    private List<NameValuePair> _headers = null;
    private String _sharedResourceJsonUrl = null;

    public SharedResourceJsonDownloadOperation(Collection collection, Article article, SharedResource sharedResource, DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor backgroundExecutor, SettingsService settingsService) throws IOException {
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager, threadUtils, backgroundExecutor, settingsService);
        // Set after the super call, so these values override whatever the superclass constructor
        // chose.
        _isCancelable = false;
        _isPausable = false;
        _collection = collection;
        _article = article;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable {
        // A fresh list on each run, so running the operation again does not append a second set of
        // headers.
        _headers = new ArrayList<NameValuePair>();
        // Only PROTECTED articles send entitlement headers. Any other access state requests the
        // file with an empty header list.
        if (_article.getAccessState() == AccessState.PROTECTED) {
            // The lookup uses the collection's product ids followed by the article's, joined into
            // one list.
            Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
            // With no entitlement, or one that does not grant access, no headers are added and the
            // download is still attempted.
            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // The access ticket is encoded as UTF-8 bytes and then Base64 with NO_WRAP, so the
                // header value contains no line breaks.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        _sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());

        super.doWork();
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress newProgress) {
    }

    @Override
    protected boolean shouldDownload(String itemPath) {
        return true;
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);
        // Saved as manifest.json, the name SharedResourceJsonParseOperation opens under the
        // resource root.
        prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);
        // A persist failure is only logged. The in-memory flag stays set, and the operation is
        // still treated as successful.
        try {
            _sharedResource.persist();
        } catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, ex, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
    }

}
