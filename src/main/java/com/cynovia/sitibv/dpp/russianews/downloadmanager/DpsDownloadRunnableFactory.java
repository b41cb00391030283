/*
 * Holds the single place where DpsDownloadRunnable objects are constructed; DpsDownloadManager
 * calls it only when no runnable exists yet for a destination.
 */
package com.cynovia.sitibv.dpp.russianews.downloadmanager;

import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsDownloadRunnableFactory {
    @Inject
    public DpsDownloadRunnableFactory() {}

    /**
     * Every call creates a new runnable; deciding when to reuse one is left to the manager.
     */
    public DpsDownloadRunnable createRunnable(DpsDownloadManager downloadManager, URL from, File temp, File to, String md5, List<NameValuePair> authHeaders) {
        return new DpsDownloadRunnable(downloadManager, from, temp, to, md5, authHeaders);
    }
}
