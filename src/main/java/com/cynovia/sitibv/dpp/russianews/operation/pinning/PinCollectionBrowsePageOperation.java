/*
 * Downloads the images a collection's browse page needs so it can be shown while pinned. doWork
 * registers a purge blocker, marks the collection DOWNLOAD_INITIATED and persists it. It then
 * builds a DownloadRequest for the background image and for each element's thumbnail, sized by its
 * distilled card template. Any image already in the Glide disk cache is copied into the collection
 * root instead of being queued. Control then passes to FileListDownloadOperation, and
 * startDownloads issues one prepareAndStartDownload per queued request. A success marks the
 * BROWSE_PAGE part downloaded.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import android.util.SparseArray;

import com.bumptech.glide.signature.EmptySignature;
import com.google.common.io.Files;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTask;
import com.cynovia.sitibv.dpp.russianews.glide.DpsDiskLruCacheWrapper;
import com.cynovia.sitibv.dpp.russianews.glide.DpsGlideUrl;
import com.cynovia.sitibv.dpp.russianews.glide.DpsOriginalKey;
import com.cynovia.sitibv.dpp.russianews.glide.DpsSafeKeyGenerator;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.CardMatrix;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.LayoutCardTemplate;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionBrowsePageOperation extends FileListDownloadOperation {
	/**
	 * Static, so directory creation is serialised across all instances copying cached images.
	 */
	private static final Object DIRECTORY_LOCK_FINAL = new Object();
	private final FilteredCollection _collection;
	private final String _collectionId;
	/**
	 * Filled only by doWork and read by startDownloads, so requests must be queued before the
	 * parent starts downloading.
	 */
	private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<>();
	private final DeviceUtils _deviceUtils;

	@Inject PurgeManager _purgeManager;
	@Inject DpsSafeKeyGenerator _safeKeyGenerator;

	public PinCollectionBrowsePageOperation(FilteredCollection collection,
	                                        DownloadTaskProgressListener progressListener,
	                                        DpsDownloadManager downloadManager,
	                                        BackgroundExecutor executor,
	                                        ThreadUtils threadUtils,
	                                        SettingsService settingsService,
	                                        DeviceUtils deviceUtils) throws IOException {
		// Downloads are staged in the collection's temp root and end up in its final root.
		super(true, collection.getTempRoot(), collection.getRoot(), progressListener, downloadManager, threadUtils,
				executor, settingsService);
		_collection = collection;
		_collectionId = collection.getId();
		_deviceUtils = deviceUtils;
	}

	@Override
	protected Purgeable getPurgeable() {
		return _collection;
	}

	@Override
	protected void startDownloads() throws Exception {
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Initializing download for browse page: %s", _collectionId);

		for (DownloadRequest downloadRequest : _downloadRequests) {
			DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: initiate download %s",
					downloadRequest.url);
			prepareAndStartDownload(downloadRequest.url, downloadRequest.tempRoot, downloadRequest.destRoot,
					downloadRequest.fileName, null, null, true);
		}
	}

	@Override
	protected boolean shouldDownload(String source) {
		// Every source is accepted; filtering already happened when requests were queued.
		return true;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Beginning download for browse page: %s", _collectionId);

		// The collection is its own purge blocker for the duration of the pin.
		_purgeManager.registerPurgeBlocker(_collection, _collection, true);
		// The initiated mark is persisted before any request is built, so it is stored even if
		// later steps throw.
		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
		_collection.persist();

		Layout layout = _collection.getLayout();

		// The background request runs only when the layout uses a background and the collection
		// has a background href.
		if (layout.useBackgroundImage() && _collection.getBackgroundHref() != null) {
			String downloadHref = _settingsService.createDeliveryUrl(_collection.getId(),
					_collection.getDynamicThumbnailHref().getDefaultHref());
			DpsGlideUrl glideUrl = new DpsGlideUrl(_collection, downloadHref, null);
			DpsOriginalKey key = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
			// The file name comes from the same cache key a Glide copy would use, so a cached copy
			// and a downloaded one land at the same path under the collection root.
			String fileToDownload = _safeKeyGenerator.getSafeKey(key);

			if (!getImageFromGlide(key, fileToDownload)) {
				DownloadRequest downloadRequest = new DownloadRequest();
				downloadRequest.url = downloadHref;
				downloadRequest.tempRoot = _collection.getTempRoot();
				downloadRequest.destRoot = _collection.getRoot();
				downloadRequest.fileName = fileToDownload;
				_downloadRequests.add(downloadRequest);
			}
		}

		// Maps template index to its distilled template, or null for the default href. The
		// orientation is read once here and applies to every element in this run.
		SparseArray<DistilledCardTemplate> distilledTemplates = new SparseArray<>();
		CardMatrix cardMatrix = _collection.getMatrix();
		for (LayoutCardTemplate layoutCardTemplate : _collection.getLayout().getCardTemplates()) {
			CardTemplate cardTemplate = layoutCardTemplate.getCardTemplate();

			// Distilled lookup depends on the collection's card matrix and the current
			// orientation.
			if (cardTemplate.hasDistilled(cardMatrix, _deviceUtils.getCurrentOrientation())) {
				distilledTemplates.put(cardTemplate.getIndex(),
						cardTemplate.getDistilled(cardMatrix, _deviceUtils.getCurrentOrientation()));
			} else { // null means use the default
				distilledTemplates.put(cardTemplate.getIndex(), null);
			}
		}

		List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();

		for (ISignalingPagedChunk chunk : chunks) {
			List<CollectionElement> collectionElements = chunk.getElementsClone();

			for (CollectionElement collectionElement : collectionElements) {
				checkForInterruption();

				ContentElement contentElement = collectionElement.getContentElement();

				if (contentElement instanceof Article) {
					// Only articles flagged hideFromBrowsePage are skipped; other content elements
					// are always processed.
					if (((Article) contentElement).hideFromBrowsePage()) {
						continue;
					}
				}

				final String downloadHref;
				// SparseArray.get returns null for an index absent from the layout, so such
				// elements also fall back to the default href.
				final DistilledCardTemplate distilledCardTemplate =
						distilledTemplates.get(collectionElement.getCardTemplate().getIndex());

				if (distilledCardTemplate != null) {
					// Requests a thumbnail sized to the distilled card's width and height, scaled
					// by the device image-size percent.
					downloadHref = _settingsService.createDeliveryUrl(
							contentElement.getId(),
							contentElement.getDynamicThumbnailHref().getHrefForSize(
									distilledCardTemplate.image.width, distilledCardTemplate.image.height,
									_deviceUtils.getImageSizePercent()));
				} else {
					downloadHref = _settingsService.createDeliveryUrl(contentElement.getId(),
							contentElement.getDynamicThumbnailHref().getDefaultHref());
				}

				DpsGlideUrl glideUrl = new DpsGlideUrl(contentElement, downloadHref, null);
				DpsOriginalKey key = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
				String fileToDownload = _safeKeyGenerator.getSafeKey(key);

				// A request is queued only when the cache copy failed or was unavailable.
				if (!getImageFromGlide(key, fileToDownload)) {
					DownloadRequest downloadRequest = new DownloadRequest();
					downloadRequest.url = downloadHref;
					downloadRequest.tempRoot = _collection.getTempRoot();
					downloadRequest.destRoot = _collection.getRoot();
					downloadRequest.fileName = fileToDownload;
					_downloadRequests.add(downloadRequest);
				}
			}
		}

		super.doWork();  // initiate downloading as usual.
	}

	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Cancelling download for browse page: %s", _collectionId);
		return super.cancel();
	}

	@Override
	public boolean pause() {
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Pausing download for browse page: %s", _collectionId);
		return super.pause();
	}

	@Override
	public boolean resume() {
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Resuming download for browse page: %s", _collectionId);
		return super.resume();
	}

	@Override
	protected void onOperationSuccess() {
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Successful download for browse page: %s", _collectionId);
		// A persist failure is only logged, so the operation still counts as successful and the
		// in-memory flag stays set.
		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);

		try {
			_collection.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PINNING, e, "Failed to persist Collection changes");
		}
	}

	@Override
	protected void onOperationFailure() {
		DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Failed download for browse page: %s", _collectionId);
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
		return null;
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}

	/**
	 * Returns true only when the cache wrapper exists, holds the key, and the file copies to the
	 * collection root. Any exception yields false, so the image is downloaded instead.
	 */
	private boolean getImageFromGlide(DpsOriginalKey key, String fileToDownload) {
		boolean result = false;

		try {
			File cachedFile = null;

			if (DpsDiskLruCacheWrapper.get() != null) {
				cachedFile = DpsDiskLruCacheWrapper.get().get(key);
			}

			if (cachedFile != null) {
				final File dest = new File(_collection.getRoot(), fileToDownload);
				// mkdirs is called under the shared lock so parallel operations do not race to
				// create the same directories.
				synchronized (DIRECTORY_LOCK_FINAL) {
					dest.getParentFile().mkdirs();
				}

				Files.copy(cachedFile, dest);
				result = true;
				DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: retrieved from Glide %s", key);
			}
		} catch (Exception ignored) {
		}

		return result;
	}

	/**
	 * Holds the arguments startDownloads passes to prepareAndStartDownload.
	 */
	private class DownloadRequest {
		public String url;
		public File tempRoot;
		public File destRoot;
		public String fileName;
	}
}
