/*
 * Purges an article's downloaded files by first recording the article as purge-in-progress and
 * unparsed, persisting that, and then deleting its temporary root and its destination root through
 * the injected FileUtils. On success the download state becomes NOTHING. On any Exception inside
 * the try, it falls back to DOWNLOAD_INITIATED. The finally block persists whichever state was
 * set. The byte counts returned by both deletions are summed and exposed through getBytesPurged.
 */
package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class ArticlePurgeOperation extends AbstractPurgeOperation {
    private final Article _article;

    private long _bytesPurged = 0;

    @Inject
    FileUtils _fileUtils;

    public ArticlePurgeOperation(Article article) {
        super(true);
        _article = article;
    }

    @Override
    Purgeable getPurgeable() {
        return _article;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of article %s", _article.getId());

        checkForInterruption();
        // Marked and persisted before any deletion begins.
        _article.setDownloaded(_key, this, Article.DownloadPart.PURGE_IN_PROGRESS);
        _article.setParsed(_key, this, false);
        _article.persist();

        try {
            File tempRoot = _article.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                // Assigns rather than adds. If the temp root is absent, the total keeps its
                // initial 0 before the destination count is added, e.g. 300 + 700 = 1000 bytes.
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            // This check sits inside the try, so an Exception it throws takes the
            // DOWNLOAD_INITIATED fallback.
            checkForInterruption();
            File destRoot = _article.getRoot();
            if (destRoot != null && destRoot.exists()) {
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            _article.setDownloaded(_key, this, Article.DownloadPart.NOTHING);
        }
        catch (Exception e) {
            // on failure, fall back to the download-initiated state
            _article.setDownloaded(_key, this, Article.DownloadPart.DOWNLOAD_INITIATED);
        }
        finally {
            _article.persist();
        }

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of article %s", _article.getId());
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of article %s", _article.getId());
        return super.cancel();
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    @Override
    public String getThreadDescription() {
        return _article.getId();
    }
}
