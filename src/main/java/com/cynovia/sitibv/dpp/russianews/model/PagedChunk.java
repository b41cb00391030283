/*
 * Holds one page-linked run of collection elements for a Collection, stored as a table row, and
 * extends itself by fetching the previous or next page over HTTP. loadMore fetches and parses a
 * page; consumeDescriptor turns its descriptors into CollectionElements, inserts them at the front
 * or back with matching indices, persists them, updates the page links and dispatches an
 * elements-added signal. Elements are loaded lazily from the database under _elementsLock, while
 * the page links and persistence flags sit behind a read/write lock. Two atomic flags record
 * whether the row has pending changes and whether it must never be written. Static dependencies
 * must be injected before the first instance is created.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.LayoutCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.BannerDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ContentDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ElementsDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwnerDelegate;
import com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * A paged collection of {@link CollectionElement} instances.
 */
@DatabaseTable
public class PagedChunk implements Persistent, ISignalingPagedChunk, Iterable<CollectionElement> {

	/**
	 * The static fields are shared by all chunks and are filled by the static injection adapter,
	 * not by instance injection.
	 */
	@Inject
	static SettingsService _settingsService;

	@Inject
	static ExceptionUtils _exceptionUtils;

	@Inject
	static HttpUtils _httpUtils;

	@Inject
	static EntityDeliveryServiceParser _entityParser;

	@Inject
	static SignalFactory _signalFactory;

	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Creates the DAO on the first call and caches it in _dao; later calls return that same
	 * instance.
	 */
	public static Dao<PagedChunk, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(PagedChunk.class);
		}
		return _dao;
	}

	static Dao<PagedChunk, String> _dao = null;

	/**
	 * Guards DAO writes and deletes for every chunk, so only one of them reaches the table at a
	 * time.
	 */
	public static final Object DATABASE_LOCK = new Object();

	@Inject
	DatabaseUtils _databaseUtils;

	@Inject
	EntityFactory _entityFactory;

	@Inject
	BackgroundExecutor _executor;

	/**
	 * The read/write lock guards the id, the page links and the persist and unpersist transitions;
	 * _elementsLock separately guards the element and viewable lists.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	protected final Object _elementsLock = new Object();

	@DatabaseField(columnName = "id", generatedId = true)
	protected int _id;

	@DatabaseField(columnName = "collectionId", foreign = true)
	private Collection _collection;

	@DatabaseField(columnName = "prevPage")
	private String _prevPage;

	@DatabaseField(columnName = "nextPage")
	private String _nextPage;

	@DatabaseField(columnName = "totalSize")
	private int _totalSize;

	@DatabaseField(columnName = "pageSize")
	private int _pageSize;

	/**
	 * Constructor for ORMLite.
	 */
	public PagedChunk() {
		// A row loaded by ORMLite already matches the database, so it starts with no pending
		// write, and _hasLoadedElements stays false so that getElements queries its elements on
		// first use.
		_persisted.set(true);
	}

	private boolean _hasPostConstructed = false;

	@Override
	public void postConstruct() {
		// A chunk read from the database has no chunk list, so it borrows the collection's list; a
		// chunk built by the other constructor already has one and keeps it.
		_hasPostConstructed = true;
		if (_chunks == null && _collection != null) {
			_chunks = _collection.getChunks();
		}
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Chunks of search collections, or chunks without a collection, are never written. getAndSet
	 * lets only one caller write after each change. When the chunk is marked unpersisted, the flag
	 * is still set but nothing is written. If the write fails, the flag is cleared so the next
	 * call retries.
	 */
	public void persist() throws SQLException {
		if (_collection != null && !_collection.isSearch()) {
			_readLock.lock();
			try {
				if (!_persisted.getAndSet(true)) {
					if (!_unpersisted.get()) {
						synchronized (DATABASE_LOCK) {
							try {
								getDao().createOrUpdate(this);
							} catch (SQLException exception) {
								_persisted.set(false);
								throw exception;
							}
						}
					}
				}
			} finally {
				_readLock.unlock();
			}
		}
	}

	/**
	 * Deletes the row at most once, under the write lock so no persist can run at the same time.
	 * Afterwards _unpersisted stays true, so later persist calls never write the row again.
	 */
	public void unpersist() throws SQLException {
		if (_collection != null && !_collection.isSearch()) {
			_writeLock.lock();
			try {
				if (!_unpersisted.getAndSet(true)) {
					synchronized (DATABASE_LOCK) {
						getDao().delete(this);
					}
					_persisted.set(true);
				}
			} finally {
				_writeLock.unlock();
			}
		}
	}

	/**
	 * Returns the ID of this chunk. Used for persistence.
	 * 
	 * @return the ID of this chunk. Used for persistence.
	 */
	@Override
	public int getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns the previous page.
	 * 
	 * @return the previous page.
	 */
	@Override
	public String getPrevPage() {
		_readLock.lock();
		try {
			return _prevPage;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Sets the previous page.
	 */
	public void setPrevPage(String prevPage) {
		_writeLock.lock();
		try {
			_prevPage = prevPage;
			// Marks the chunk dirty so that the next persist writes the new link.
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Returns the next page.
	 * 
	 * @return the next page.
	 */
	@Override
	public String getNextPage() {
		_readLock.lock();
		try {
			return _nextPage;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Sets the next page.
	 */
	public void setNextPage(String nextPage) {
		_writeLock.lock();
		try {
			_nextPage = nextPage;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	private IChunkList _chunks;
	/**
	 * _persisted true means the row has no pending changes; _unpersisted true means the row was
	 * deleted or must never be stored.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean();
	protected final AtomicBoolean _unpersisted = new AtomicBoolean();

	/**
	 * Builds a new in-memory chunk. Its elements count as loaded, so getElements never queries
	 * rows that do not exist yet. Passing persisted false sets _unpersisted, which stops persist
	 * from ever writing this chunk.
	 */
	public PagedChunk(CollectionChunks chunks, boolean persisted) {
		_haveLoadedCurrentStateChangingOperation.set(true);
		_chunks = chunks;
		_collection = chunks.getCollection();
		_unpersisted.set(!persisted);
		_hasLoadedElements.set(true);
	}

	private final AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);

	/**
	 * Caches a true result from isComplete; once it is true, it is never recomputed.
	 */
	private boolean _isComplete = false;

	/**
	 * Elements are added first, and then totalSize is taken from the server count, or
	 * Integer.MAX_VALUE when the count is absent. pageSize counts every descriptor, including any
	 * that consumeDescriptor dropped.
	 */
	public void init(ElementsDescriptor elementsDesc) {
		consumeDescriptor(elementsDesc, LoadMoreOption.INIT);
		if (elementsDesc.totalNumberOfItems != null) {
			_totalSize = elementsDesc.totalNumberOfItems;
		} else {
			_totalSize = Integer.MAX_VALUE;
		}
		_pageSize = elementsDesc.elements.size();
		// consumeDescriptor has already called persist before these sizes were set, so the chunk
		// is marked dirty again to store them.
		_persisted.set(false);
	}

	/**
	 * Replaces the contents with the given list; both sizes equal its length, for example 12
	 * elements give totalSize 12 and pageSize 12.
	 */
	public void init(List<CollectionElement> elements) {
		synchronized (_elementsLock) {
			_hasLoadedElements.set(true);
			_elements.clear();
			_elements.addAll(elements);
		}
		_totalSize = _elements.size();
		_pageSize = _totalSize;
		_persisted.set(false);
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		// Registration and completion take the write lock, while getCurrentStateChangingOperation
		// and validateKey call the delegate without locking.
		_writeLock.lock();
		try {
			_operationOwnerDelegate.registerOperation(operation);
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_writeLock.lock();
		try {
			_operationOwnerDelegate.operationComplete(operation);
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}

	private final LinkedList<CollectionElement> _elements = new LinkedList<CollectionElement>();
	/**
	 * Set by the in-memory constructor and by init(List), which means the database is not
	 * consulted for those chunks.
	 */
	private final AtomicBoolean _hasLoadedElements = new AtomicBoolean(false);
	/**
	 * Each chunk gets its own signal, created while the instance is built, which is why
	 * _signalFactory must be injected before construction.
	 */
	private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal = _signalFactory.createSignal();

	@Override
	public LinkedList<CollectionElement> getElements() {
		// Loads once, ordered by index, from rows matching this collection and chunk id. If the
		// query fails, the loaded flag is cleared so the next call retries the query. The live
		// list is returned; iterate getElementsClone() when other threads may add elements.
		synchronized (_elementsLock) {
			if (!_hasLoadedElements.getAndSet(true)) {
				synchronized (CollectionElement.DATABASE_LOCK) {
					try {
						List<CollectionElement> elements = CollectionElement.getDao().queryBuilder()
								.orderBy("index", true).where()
								.eq("collectionId", _collection).and()
								.eq("chunkId", _id).query();
						_elements.clear();
						_elements.addAll(elements);
					} catch (SQLException exception) {
						_hasLoadedElements.set(false);
						DpsLog.e(DpsLogCategory.DATABASE, exception, "Unable to load CollectionElements for Collection: "
								+ _collection);
					}
				}
			}
		}
		return _elements;
	}

	@Override
	public List<CollectionElement> getElementsClone() {
		// The copy is made while holding the monitor, so it is a consistent snapshot; getElements
		// takes the same reentrant monitor without blocking.
		synchronized (_elementsLock) {
			LinkedList<CollectionElement> elements = getElements();
			return new ArrayList<CollectionElement>(elements);
		}
	}

	private final LinkedList<CollectionElement> _viewableElements = new LinkedList<CollectionElement>();

	private AtomicBoolean _hasLoadedViewableElements = new AtomicBoolean(false);

	@Override
	public LinkedList<CollectionElement> getViewableElements() {
		synchronized (_elementsLock) {
			// Built on first request only; after that, consumeDescriptor keeps it current by
			// calling updateViewableElementsList.
			if (!_hasLoadedViewableElements.getAndSet(true)) {
				updateViewableElementsList();
			}
		}
		return _viewableElements;
	}

	/**
	 * Rebuilds from the full list, keeping index order and only the elements that report
	 * isViewable.
	 */
	void updateViewableElementsList() {
		synchronized (_elementsLock) {
			_viewableElements.clear();
			for (CollectionElement ce : getElements()) {
				if (ce.isViewable()) {
					_viewableElements.add(ce);
				}
			}
		}
	}

	@Override
	public int currentSize() {
		// Loads the elements from the database if they are not loaded yet, so the size reflects
		// stored rows.
		return getElements().size();
	}

	@Override
	public int currentViewableSize() {
		return getViewableElements().size();
	}

	@Override
	public int totalSize() {
		// Returns Integer.MAX_VALUE when the server gave no total count.
		return _totalSize;
	}

	@Override
	public int pageSize() {
		return _pageSize;
	}

	@Override
	public boolean isEmpty() {
		return getElements().isEmpty();
	}

	@Override
	public CollectionElement getViewableElement(int index) {
		return getViewableElements().get(index);
	}

	@Override
	public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
		return _elementsAddedSignal;
	}

	@Override
	public Iterator<CollectionElement> iterator() {
		return getElements().iterator();
	}

	@Override
	public boolean isComplete() {
		// True once both page links are null. After that the cached true remains, even if a link
		// is set again later.
		if (!_isComplete) {
			_isComplete = getPrevPage() == null && getNextPage() == null;
		}
		return _isComplete;
	}

	@Override
	public void loadMore(ModificationKey key, LoadMoreOption option) throws DistributionException {
		// Only the holder of the current modification key may extend the chunk.
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		String pageUrl;
		// NEXT follows the next link; every other option, including INIT, follows the previous
		// link.
		if (option == LoadMoreOption.NEXT) {
			pageUrl = getNextPage();
		} else {
			pageUrl = getPrevPage();
		}

		// When there is no link in that direction, the method returns without a request, a signal
		// or an error.
		if (pageUrl != null) {
			DpsLog.d(DpsLogCategory.CHUNKS, "Attempting to load more chunks in direction %s for collection \"%s\"",
					option, _collection != null ? _collection.getName() : null);
			Request request = null;
			try {
				Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
				request = requestBuilder.url(_settingsService.createDeliveryUrl(pageUrl)).build();

				String mimeType;
				// Search collections request a different element mime type from view collections.
				if (_collection.isSearch()) {
					mimeType = VersionedEntityMimeTypes.SEARCH_ELEMENTS;
				} else {
					mimeType = VersionedEntityMimeTypes.VIEW_ELEMENTS;
				}
				
				request = _httpUtils.addMimeType(request, mimeType);
				
				Call call = _httpUtils.getHttpClient().newCall(request);

				Response response = call.execute();
				
				ResponseBody body = response.body();

				try {
					// Any non-2xx status becomes a BAD_RESPONSE error that carries the request URL
					// and the status code; the body is still closed by the finally block.
					if (!response.isSuccessful()) {
						throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
								"There was a problem requesting a page from a paged collection", null, request.url(),
								response.code());
					}

					InputStream stream = body.byteStream();

					ElementsDescriptor elementsDesc = _entityParser.parseElements(stream);

					consumeDescriptor(elementsDesc, option);

				} finally {
					if (body != null) {
						try {
							body.close();
						} catch (IOException ioe) {
							// assume the stream was closed as expected
						}
					}
				}
			} catch (IOException io) {
				// Network failures are converted by ExceptionUtils, and parser failures become
				// PARSE_ERROR with status -1.
				throw _exceptionUtils.convertIOException(io);
			} catch (EntityDeliveryServiceParserException ex) {
				throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
						"EntityDeliveryServiceParserException when parsing a page from a paged collection", ex,
						request.url(), -1);
			}
		}
	}

	/**
	 * Fetches and parses a page around the given element path and returns the descriptor without
	 * changing any chunk. Unlike loadMore, it adds no mime type to the request.
	 */
	public static ElementsDescriptor loadAt(String elementPath) throws DistributionException {
		URL url = null;
		Request request = null;
		try {
			DpsLog.d(DpsLogCategory.CHUNKS, "Loading via FindElement around element \"%s\"", elementPath);
			Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
			request = requestBuilder.url(_settingsService.createDeliveryUrl(elementPath)).build();
			Call call = _httpUtils.getHttpClient().newCall(request);
			Response response = call.execute();
			ResponseBody body = response.body();
			try {
				if (response.isSuccessful()) {
					InputStream stream = body.byteStream();
					return _entityParser.parseElements(stream);
				} else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
					IOException ioException = new IOException();
					throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "Http request failed", ioException,
							request != null ? request.url() : url, response.code());
				} else {
					IOException ioException = new IOException();
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Http request failed", ioException,
							request != null ? request.url() : url, response.code());
				}
			} finally {
				if (body != null) {
					try {
						body.close();
					} catch (IOException ioe) {
						// assume the stream was closed as expected
					}
				}
			}
		} catch (IOException io) {
			throw _exceptionUtils.convertIOException(io);
		} catch (EntityDeliveryServiceParserException ex) {
			throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
					"EntityDeliveryServiceParserException when parsing a page from a paged collection", ex,
					request.url(), -1);
		}
	}

	/**
	 * Only articles, collections and banners whose descriptor has a cardTemplate link are kept;
	 * any other descriptor is dropped. If none remain, the method returns early, so the page
	 * links, persistence and signal are all left untouched.
	 */
	private void consumeDescriptor(ElementsDescriptor elementsDesc, LoadMoreOption option) {
		DpsLog.d(DpsLogCategory.CHUNKS, "Consuming elements descriptor containing %d elements and using option %s",
				elementsDesc.elements.size(), option);
		LinkedList<CollectionElement> collectionElementsAdded = new LinkedList<CollectionElement>();
		List<ContentElement> pagedElementsAdded = new ArrayList<ContentElement>();
		Map<ContentElement, ContentDescriptor> elementsAddedMap = new HashMap<ContentElement, ContentDescriptor>();
		ContentElement<?> elementToAdd;

		for (ContentDescriptor descriptor : elementsDesc.elements) {
			elementToAdd = null;
			if (descriptor instanceof ArticleDescriptor) {
				elementToAdd = _entityFactory.getOrCreateArticle((ArticleDescriptor) descriptor);
			} else if (descriptor instanceof CollectionDescriptor) {
				elementToAdd = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) descriptor);
			} else if (descriptor instanceof BannerDescriptor) {
				elementToAdd = _entityFactory.getOrCreateBanner((BannerDescriptor) descriptor);
			}
			if (elementToAdd != null && descriptor.links.get("cardTemplate") != null) {
				pagedElementsAdded.add(elementToAdd);
				elementsAddedMap.put(elementToAdd, descriptor);
			}
		}
		if (pagedElementsAdded.isEmpty()) {
			DpsLog.d(DpsLogCategory.CHUNKS, "No valid elements were found in the descriptor. Not adding anything.");
			return;
		}
		// The first and last elements are captured before insertion, so their indices can mark
		// where the new elements end up afterwards.
		CollectionElement firstElement = null;
		CollectionElement lastElement = null;
		LinkedList<CollectionElement> elements = getElements();
		if (elements != null && !elements.isEmpty()) {
			firstElement = elements.getFirst();
			lastElement = elements.getLast();
		}
		int offset = 0;
		int startIndex = 0;
		// Prepending shifts the existing indices by the number added. For example, existing
		// indices 0..4 with 3 new elements become 3..7, the new elements take 0..2, and the
		// shifted rows are saved in a batch.
		if (LoadMoreOption.PREV == option) {
			offset = pagedElementsAdded.size();

			LinkedList<CollectionElement> shiftedElements;
			synchronized (_elementsLock) {
				for (CollectionElement element : getElements()) {
					int index = element.getIndex();
					element.setIndex(index + offset);
				}
				shiftedElements = new LinkedList<CollectionElement>(getElements());
			}
			_databaseUtils.persistCollectionElementsInBatch(shiftedElements);
		} else {
			// Appending starts at the current size, so 5 existing elements put the new ones at
			// indices 5, 6 and 7.
			startIndex = getElements().size();
		}

		CollectionElement collectionElement;
		// Card templates are looked up by name from the collection layout; a name missing from the
		// layout yields a null template.
		Map<String, CardTemplate> cardMap = new HashMap<String, CardTemplate>();

		for (LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates()) {
			CardTemplate template = layoutTemplate.getCardTemplate();
			cardMap.put(template.getName(), template);
		}
		ContentDescriptor descriptor;
		LinkDescriptor cardLink;
		CardTemplate cardTemplate;
		for (ContentElement element : pagedElementsAdded) {
			descriptor = elementsAddedMap.get(element);
			cardLink = descriptor.links.get("cardTemplate");
			cardTemplate = cardMap.get(cardLink.otherData.get("entityName"));
			collectionElement = _entityFactory.createCollectionElement(_collection, element, _id, startIndex,
					descriptor.sortValue, cardTemplate);
			synchronized (_elementsLock) {
				// Inserting at startIndex keeps list positions equal to element indices, which the
				// sublist step below relies on.
				getElements().add(startIndex, collectionElement);
			}
			startIndex++;
			collectionElementsAdded.add(collectionElement);
		}
		// Content elements are saved before the collection elements that refer to them.
		_databaseUtils.persistContentElementsInBatch(pagedElementsAdded);
		_databaseUtils.persistCollectionElementsInBatch(collectionElementsAdded);

		// Only the links in the loaded direction are replaced, and INIT sets both. A missing link
		// becomes null, which can make isComplete true.
		if (LoadMoreOption.NEXT == option || LoadMoreOption.INIT == option) {
			LinkDescriptor next = null;
			if (elementsDesc.links != null && elementsDesc.links.containsKey("next")) {
				next = elementsDesc.links.get("next");
			}
			setNextPage(next != null ? next.href : null);
		}
		if (LoadMoreOption.PREV == option || LoadMoreOption.INIT == option) {
			LinkDescriptor prev = null;
			if (elementsDesc.links != null && elementsDesc.links.containsKey("prev")) {
				prev = elementsDesc.links.get("prev");
			}
			setPrevPage(prev != null ? prev.href : null);
		}
		// Called after the links are updated and before persist, so the chunk list sees this
		// chunk's new links.
		_chunks.mergeChunkIfOverlapped(this, option);
		try {
			// A failed save is logged and not rethrown, so the signal below still fires.
			persist();
		} catch (SQLException ex) {
			DpsLog.e(DpsLogCategory.DATABASE, "persist chunk failed");
		}
		List<CollectionElement> elementsAdded;
		// Finds the new elements by position. For PREV with 3 added, the old first element now has
		// index 3, giving subList(0, 3). For appends after an old last index of 4, the result is
		// subList(5, size). An empty chunk reports the whole list. The result is a view of the
		// live list.
		if (LoadMoreOption.PREV == option) {
			if (firstElement == null) {
				elementsAdded = elements;
			} else {
				elementsAdded = elements.subList(0, firstElement.getIndex());
			}
		} else {
			if (lastElement == null) {
				elementsAdded = elements;
			} else {
				elementsAdded = elements.subList(lastElement.getIndex() + 1, elements.size());
			}
		}
		if (elementsAdded.size() > 0) {
			// The viewable list is rebuilt before dispatch, so listeners see the new viewable
			// elements; PREV reports FRONT and every other option reports BACK.
			updateViewableElementsList();
			ChunkElementsAddedData addedData = new ChunkElementsAddedData(this, elementsAdded, (option == LoadMoreOption.PREV ? ChunkElementsAddedData.LocationAdded.FRONT
					: ChunkElementsAddedData.LocationAdded.BACK));
			_elementsAddedSignal.dispatch(addedData);
		}
	}

	@Override
	public String toString() {
		// Reads _elements directly without triggering a load, so it can report size 0 for a chunk
		// whose rows are not loaded yet.
		return new StringBuilder().append("[").append(getClass().getSimpleName()).append(":").append(hashCode())
				.append(", collection=").append(_collection == null ? null : _collection.getName()).append(", id=")
				.append(_id).append(", size:").append(_elements.size()).append("]").toString();
	}

	/**
	 * All operation ownership state lives in this delegate, built with a null argument; the four
	 * operation methods above forward to it.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
}
