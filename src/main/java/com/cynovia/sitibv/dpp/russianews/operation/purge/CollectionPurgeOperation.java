/*
 * Purges a filtered collection's downloaded files. The collection is marked purge-in-progress and
 * persisted; then its temporary root and its destination root are each deleted, if they exist,
 * through the injected FileUtils. A clean run ends in the NOTHING state. Any Exception raised
 * within the try leaves it at DOWNLOAD_INITIATED instead. Either way, the finally block persists
 * the result. getBytesPurged returns the total that recursiveDelete reported for the two
 * directories.
 */
package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation {
    private final FilteredCollection _collection;
    private long _bytesPurged = 0;

    @Inject
    FileUtils _fileUtils;

    public CollectionPurgeOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
    }

    @Override
    Purgeable getPurgeable() {
        return _collection;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());

        checkForInterruption();
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
        _collection.persist();

        try {
            File tempRoot = _collection.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                // Plain assignment starts the total. A missing temp root leaves the initial 0, so
                // only the destination's bytes are counted.
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            // An Exception from this check is caught below and restores DOWNLOAD_INITIATED.
            checkForInterruption();
            File destRoot = _collection.getRoot();
            if (destRoot != null && destRoot.exists()) {
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            _collection.setDownloaded(_key, FilteredCollection.DownloadPart.NOTHING);
        }
        catch (Exception e) {
            // on failure, fall back to the download-initiated state
            _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
        }
        finally {
            // Runs on both the success and the fallback path, so the final download state is
            // persisted either way.
            _collection.persist();
        }

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());
        return super.cancel();
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
