/*
 * Downloads every file listed in a shared resource's manifest JSON, using the file-list download
 * machinery it inherits, with a temp folder and a final root. Each file's path relative to the
 * shared resource is mapped to its manifest entry. The progress calculation later uses that map to
 * total the expected bytes of downloads still running. On success the JSON_RESOURCES part is
 * marked downloaded and persisted; a failure is only logged. The operation is neither cancelable
 * nor pausable, yet its cancel, pause and resume overrides still log and delegate.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTask;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class SharedResourceDownloadOperation extends FileListDownloadOperation {
    private final SharedResource _sharedResource;
    private final String _sharedResourceId;
    /**
     * Filled in startDownloads and read in getOperationProgress, so its keys must match the source
     * strings handed to prepareAndStartDownload.
     */
    private final Map<String, Resource> _validResources = new HashMap<>();

    public SharedResourceDownloadOperation(SharedResource sharedResource, DownloadTaskProgressListener downloadTaskProgressListener, DpsDownloadManager downloadManager, BackgroundExecutor backgroundExecutor, ThreadUtils threadUtils, SettingsService settingsService) throws IOException {
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), downloadTaskProgressListener, downloadManager, threadUtils, backgroundExecutor, settingsService);

        _isCancelable = false;
        _isPausable = false;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    protected void startDownloads() throws IOException {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);

        // Only the length of this href is used, to cut the shared-resource prefix off each
        // resource href.
        String sharedResourceRoot = _sharedResource.getManifestJsonHref();

        Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();
        if (resources != null) {
            List<NameValuePair> headers = new ArrayList<>();
            // The queue orders resources by their natural ordering, so downloads start
            // lowest-first. Resource must therefore be Comparable.
            PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);
            Resource resource = prioritizedResources.poll();
            while (resource != null) {
                String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);
                // Keeps the last character of the prefix. If the root href were "sr/abc/" (7
                // chars), "sr/abc/img/a.png" would become "/img/a.png". Each resource href must be
                // at least the root length minus one, or substring throws.
                String source = resource.href.substring(sharedResourceRoot.length() - 1);
                _validResources.put(source, resource);

                // One empty header list is shared by every download request.
                prepareAndStartDownload(sharedResourceUrl, _sharedResource.getTempRoot(),
                        _sharedResource.getRoot(), source, resource.md5,
                        headers, true);
                resource = prioritizedResources.poll();
            }
        }
    }

    @Override
    protected boolean shouldDownload(String source) {
        return true;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);
        super.doWork();
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() {
        // The flag is set in memory first. If persist then fails, the error is only logged and the
        // flag is not written to the database.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);

        try {
            _sharedResource.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist resources download flag for shared resource: %s", _sharedResourceId);
        }

        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> incompleteDownloadMap) {
        int maxProgress = 0;
        for (DpsDownloadTask task : incompleteDownloadMap.values()) {
            String source = _taskToSourceMap.get(task);
            if (source != null) {
                Resource resource = _validResources.get(source);
                if (resource != null)
                    maxProgress += resource.length;
                else
                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
            }
        }

        return new FileListDownloadProgress(maxProgress);
    }

    @Override
    public String getThreadDescription() {
        return _sharedResourceId;
    }
}
