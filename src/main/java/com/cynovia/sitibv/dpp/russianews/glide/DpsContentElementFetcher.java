/*
 * Supplies Glide with an image stream for a DpsGlideUrl. When the content element is a Collection,
 * it looks for a stored file under the collection root, first named by the safe key of the
 * downsampled URL and then by the safe key of the original URL, and opens the first file that
 * exists. Otherwise it falls back to a network fetch through DpsOkHttpFetcher. loadData keeps
 * whichever source it opened in a field so that cleanup, called after loadData, can close or
 * release it.
 */
package com.cynovia.sitibv.dpp.russianews.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.EmptySignature;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * Fetcher class to retrieve ContentElement model.
 *
 * If the contentElement ( DpsGlideUrl.getContentElement ) is a
 * Collection, the downsampled image, or else the original image, is
 * retrieved from its storage if present. If not present we download
 * the image from the network.
 */
public class DpsContentElementFetcher implements DataFetcher<InputStream> {

    /**
     * Set only on the network path, and released by cleanup.
     */
    private DpsOkHttpFetcher _okHttpFetcher = null;
    /**
     * Set only when a stored file was found and opened, and closed by cleanup.
     */
    private FileInputStream _fileInputStream = null;
    private final DpsGlideUrl _url;

    @Inject DpsSafeKeyGenerator _safeKeyGenerator;

    public DpsContentElementFetcher (DpsGlideUrl url) {
        super();
        _url = url;
        // Fills _safeKeyGenerator from the application graph, which loadData needs before it can
        // name any stored file.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // Wraps the downsampled URL's cache key with an empty signature, so the safe key matches
        // the file name that the image is stored under.
        DpsOriginalKey downSamplecacheKeyObject = new DpsOriginalKey(_url.getCacheKey(), EmptySignature.obtain()) ;
        String safeKey = _safeKeyGenerator.getSafeKey(downSamplecacheKeyObject);
        ContentElement contentElement = _url.getContentElement();

        if (contentElement instanceof Collection) {
            File result = loadFromLocalStorage(contentElement, safeKey);
            // The original image is tried only when no downsampled file exists and the model
            // carries an original URL.
            if (result == null && _url.getOriginalCacheKey() != null) {
                DpsOriginalKey originalCacheKey = new DpsOriginalKey(_url.getOriginalCacheKey(), EmptySignature.obtain());
                String safeKeyOrig = _safeKeyGenerator.getSafeKey(originalCacheKey);
                result = loadFromLocalStorage(contentElement, safeKeyOrig);

            }
            if (result != null) {

                DpsLog.v(DpsLogCategory.PINNING, "DpsContentElementFetcher: contentElement is loaded from disk");
                _fileInputStream = new FileInputStream(result);
                return _fileInputStream;
            }
        } else {
            // Only logs the error; the fetch still goes on over the network below.
            DpsLog.e(DpsLogCategory.PINNING, "DpsContentElementFetcher invalid contentElement type");
        }
        // Reached when no stored file exists or when the element is not a Collection.
        _okHttpFetcher = new DpsOkHttpFetcher(_url);
        return _okHttpFetcher.loadData(priority);

    }

    @Override
    public void cleanup() {
        if (_fileInputStream != null) {
            try {
                _fileInputStream.close();
            } catch (IOException ignore) {
            }
            // Cleared so that a second cleanup call does nothing.
            _fileInputStream = null;
        }
        if (_okHttpFetcher != null) {
            _okHttpFetcher.cleanup();
            _okHttpFetcher = null;

        }
    }

    @Override
    public String getId() {
        // Both the disk path and the network path report the downsampled URL's cache key as their
        // id.
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
    }

    private File loadFromLocalStorage(ContentElement contentElement, String cacheKey){
        // The safe key is resolved directly under the collection root, and null is returned when
        // that file is missing.
        File result = new File(((FilteredCollection)contentElement).getRoot(), cacheKey);
        if(!result.exists()) {
            result = null;
        }
        return result;
    }
}
