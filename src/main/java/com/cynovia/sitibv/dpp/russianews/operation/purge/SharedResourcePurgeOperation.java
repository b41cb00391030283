/*
 * Purges a shared resource's files on disk. It first records PURGE_IN_PROGRESS and persists it. It
 * then removes the temporary root and the destination root with the injected FileUtils, skipping
 * any root that is null or absent. Reaching the end of the try sets NOTHING, while an Exception
 * there resets the state to DOWNLOAD_INITIATED. The finally block persists the outcome. The bytes
 * freed by both deletions accumulate in a field that getBytesPurged reads.
 */
package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation {
    private final SharedResource _sharedResource;

    private long _bytesPurged = 0;

    @Inject
    FileUtils _fileUtils;

    public SharedResourcePurgeOperation(SharedResource sharedResource) {
        super(true);
        _sharedResource = sharedResource;
    }

    @Override
    Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", _sharedResource.getId());

        checkForInterruption();
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
        _sharedResource.persist();

        try {
            File tempRoot = _sharedResource.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                // The first deletion sets the count. For example, 512 bytes here plus 2048 from
                // the destination gives 2560.
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            // Between the two deletions. An Exception thrown here is handled by the catch, not
            // propagated.
            checkForInterruption();
            File destRoot = _sharedResource.getRoot();
            if (destRoot != null && destRoot.exists()) {
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            // Only reached when both deletions and the check complete without an Exception.
            _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.NOTHING);
        }
        catch (Exception e) {
            // on failure, fall back to the download-initiated state
            _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
        }
        finally {
            _sharedResource.persist();
        }

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", _sharedResource.getId());
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", _sharedResource.getId());
        return super.cancel();
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
