package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAt;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.enums.EntityType;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ElementsDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Implementation of IChunkList for a Paged Collection.
 */
public class CollectionChunks implements IChunkList, Serializable {

	/**
	 * Written by writeObject as a plain long ahead of the collection id; readObject reads it back
	 * and discards it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instance fields are filled by CollectionChunks$$InjectAdapter after construction.
	 * writeObject does not write them, so they are null on a deserialized instance until it is
	 * injected again.
	 */
	@Inject
	DatabaseUtils _databaseUtils;
	@Inject
	EntityFactory _entityFactory;
	@Inject
	ExceptionUtils _exceptionUtils;
	@Inject
	CollectionDependencyHelper _helper;

	/**
	 * These are static, so they are set once for all instances. The signal field initializers
	 * below call _signalFactory, so static injection must happen before the first instance is
	 * built, or construction throws NullPointerException.
	 */
	@Inject
	static HttpUtils _httpUtils;
	@Inject
	static SettingsService _settingsService;
	@Inject
	static EntityDeliveryServiceParser _entityParser;
	@Inject
	static SignalFactory _signalFactory;

	/**
	 * Only this id survives serialization. getCollection reloads _collection from it.
	 */
	private String _collectionId = null;

	private Collection _collection = null;

	/**
	 * Kept in ascending order of each chunk's first element sort value (see addChunkSorted). It is
	 * filled from the database on first access through getChunksInternal.
	 */
	private LinkedList<ISignalingPagedChunk> _chunks = new LinkedList<ISignalingPagedChunk>();
	/**
	 * Also used as a lock object: getChunksInternal and getChunks synchronize on it.
	 */
	private AtomicBoolean _hasLoadedChunks = new AtomicBoolean(false);
	private Object _chunksLock = new Object();

	private SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal = _signalFactory.<PropertyChange<IChunkList>>createSignal();
	private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal = _signalFactory.<ISignalingPagedChunk>createSignal();
	private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal = _signalFactory.<ISignalingPagedChunk>createSignal();

	/**
	 * The collection must be non-null. Both the entity and its id are kept.
	 */
	public CollectionChunks(Collection collection) {
		super();

		_collection = collection;
		_collectionId = collection.getId();
	}

	/**
	 * The new chunk is inserted into the sorted list, and the added signal fires, before it is
	 * returned.
	 */
	public PagedChunk createPagedChunk(ElementsDescriptor desc) {
		PagedChunk chunk = _entityFactory.createSignalingChunk(this, desc);
		addChunkSorted(chunk);
		return chunk;
	}

	public PagedChunk createPagedChunk(List<CollectionElement> elements) {
		PagedChunk chunk = _entityFactory.createSignalingChunk(this, elements);
		addChunkSorted(chunk);
		return chunk;
	}

	/**
	 * Loads the persisted chunks for this collection once, ordered by id, and returns the live
	 * list, not a copy. The flag is set before loading because addChunkSorted calls back in here;
	 * without that, the nested calls would reload. The flag stays set even if the query fails, so
	 * a failed load is not retried.
	 */
	private LinkedList<ISignalingPagedChunk> getChunksInternal() {
		synchronized(_hasLoadedChunks) {
			if (!_hasLoadedChunks.getAndSet(true)) {
				// Locks are taken in this order: _hasLoadedChunks, then Collection.DATABASE_LOCK,
				// then PagedChunk.DATABASE_LOCK.
				synchronized (com.cynovia.sitibv.dpp.russianews.model.Collection.DATABASE_LOCK) {
					synchronized (PagedChunk.DATABASE_LOCK) {
						try {
				            List<PagedChunk> chunks = PagedChunk.getDao().queryBuilder().orderBy("id", true).where()
				            		.eq("collectionId", getCollection()).query();
				            if (chunks != null) {
					            for (PagedChunk chunk : chunks) {
					            	addChunkSorted(chunk);
					            }
				            }
						}
						catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionChunk for Collection: " + _collectionId);
						}
					}
				}
			}
		}
		return _chunks;
	}

	@Override
	public List<ISignalingPagedChunk> getChunks() {
		LinkedList<ISignalingPagedChunk> chunks = getChunksInternal();
		synchronized(_chunksLock) {
			return new ArrayList<ISignalingPagedChunk>(chunks);
		}
	}

	@Override
	public ISignalingPagedChunk getLeadingChunk() {
		LinkedList<ISignalingPagedChunk> chunks = getChunksInternal();
		synchronized(_chunksLock) {
			for (ISignalingPagedChunk chunk : chunks) {
				if (chunk.getPrevPage() == null) {
					return chunk;
				}
			}
		}
		return null;
	}

	/**
	 * Reloads the collection by id when _collection is null, as after deserialization. On SQL
	 * failure this returns null, and the next call tries again.
	 */
	public Collection getCollection() {
		if (_collection == null) {
			synchronized(Collection.DATABASE_LOCK) {
				try {
					_collection = Collection.getDao().queryForId(_collectionId);
				}
				catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Collection: " + _collectionId);
				}
			}
		}
		return _collection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable {
		ISignalingPagedChunk newChunk = null;

		if (LoadAt.Type.LOAD_VIA_FIND_ELEMENT == loadAtTarget.type) {
			// We need to find chunk that contains article or a view (they are both ContentElement objects)
			// with name 'loadAtTarget.target.name'
			newChunk = findChunk(loadAtTarget.target);
			// The server is asked for the page around the target only when no loaded chunk already
			// holds it. The template gets entityType and entityName expanded.
			if (newChunk == null) {
				String findElementTemplate = getCollection().getFindElementHref();
				if (findElementTemplate == null) {
					throw new IllegalArgumentException(
							"findElementHref is not provided in Collection " + _collectionId);
				}

				Map<String, String> vars = new HashMap<String, String>();
				vars.put("entityType", loadAtTarget.target.type.name);
				vars.put("entityName", loadAtTarget.target.name);
				String findElementPath = _httpUtils.expandTemplates(findElementTemplate, vars);
				ElementsDescriptor elementsDescriptor = PagedChunk.loadAt(findElementPath);
				if (elementsDescriptor != null) {
					newChunk = createPagedChunk(elementsDescriptor);
				}
			}
		} else if (LoadAt.Type.LOAD_VIA_GET_ENTITY == loadAtTarget.type) {
			// Load an article or a view (which are both ContentElement objects)
			EntityType type = EntityType.parse(loadAtTarget.target.type.name);
			String entityPath = _httpUtils.createGetEntityHref(type, loadAtTarget.target.name, _settingsService.getSegmentName());
			EntityDescriptor desc = getEntity(entityPath, loadAtTarget);
			if (desc != null) {
				newChunk = createPagedChunk(desc);
			}
		}
		else if (LoadAt.Type.LOAD_VIA_LOCAL_CACHE == loadAtTarget.type) {
			newChunk = loadFromLocalCache(loadAtTarget);
		}

		// Null for an unrecognised load type, or when the lookup returned nothing.
		return newChunk;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mergeChunkIfOverlapped(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) {
		// Chunks overlap when a neighbour's boundary sort value passes the chunk's own boundary.
		// Example: a previous chunk ending "d" and a chunk starting "c" merge, because "d" >= "c".
		// PREV checks only the previous neighbour, NEXT only the next, and INIT both. Values are
		// compared with String.compareTo, so "10" sorts before "9".
		ISignalingPagedChunk prevChunk = null;
		ISignalingPagedChunk chunkToCompare = null;
		ISignalingPagedChunk nextChunk = null;

		synchronized(_chunksLock) {

			//first get previous and next chunk that surrounds our inserting chunk
			boolean found = false;
			ListIterator<ISignalingPagedChunk> it = _chunks.listIterator();
			while (it.hasNext()) {
				prevChunk = chunkToCompare;
				chunkToCompare = it.next();

				if (chunkToCompare == chunk) {
					found = true;
					if (it.hasNext()) {
						nextChunk = it.next();
					}
					else {
						nextChunk = null;
					}
					break;
				}
			}

			// A found chunk is removed and re-added at its sorted position. Re-adding fires the
			// chunk-added signal again, with no removed signal before it.
			if (ISignalingPagedChunk.LoadMoreOption.INIT == option) {
				if (found) {
					//if found in the loop re-add chunk into proper position
					_chunks.remove(chunk);
					addChunkSorted(chunk);

					//look up the surrounding chunks again at the new position
					chunkToCompare = null;
					it = _chunks.listIterator();
					while (it.hasNext()) {
						prevChunk = chunkToCompare;
						chunkToCompare = it.next();

						if (chunkToCompare == chunk) {
							if (it.hasNext()) {
								nextChunk = it.next();
							}
							else {
								nextChunk = null;
							}
							break;
						}
					}
				}
				else {
					//get first sortvalue in our chunk
					String sortValue = chunk.getElements().getFirst().getSortValue();
					
					//find place inside our linked list where chunk should be put
					chunkToCompare = null;
					it = _chunks.listIterator();
					// When the chunk is not in the list, its neighbours are taken around the first
					// chunk whose first sort value is greater. The chunk itself is not inserted
					// here.
					while (it.hasNext()) {
						prevChunk = chunkToCompare;
						chunkToCompare = it.next();
						
						String chunkToCompareSortValue = chunkToCompare.getElements().getFirst().getSortValue();
						if (chunkToCompareSortValue.compareTo(sortValue) > 0 ) {
							nextChunk = chunkToCompare;
							break;
						}
					}
					if (nextChunk == null) {
						prevChunk = chunkToCompare;
					}
				}
			}

			if ((prevChunk != null) && ((ISignalingPagedChunk.LoadMoreOption.PREV == option) || (ISignalingPagedChunk.LoadMoreOption.INIT == option))) {
				//check sortvalue first - if it is null we assume there is no need to merge both chunks 
				String prevLastSortValue = prevChunk.getElements().getLast().getSortValue();
				String currFirstSortValue = chunk.getElements().getFirst().getSortValue();
				if ((prevLastSortValue != null) && (prevLastSortValue.compareTo(currFirstSortValue) >= 0)) {
					mergePreviousChunkIntoNextChunk(prevChunk, chunk);
				}
			}
			if ((nextChunk != null) && ((ISignalingPagedChunk.LoadMoreOption.NEXT == option) || (ISignalingPagedChunk.LoadMoreOption.INIT == option))) {
				//check sortvalue first - if it is null we assume there is no need to merge both chunks
				String nextFirstSortValue = nextChunk.getElements().getFirst().getSortValue();
				String currLastSortValue = chunk.getElements().getLast().getSortValue();
				if ((nextFirstSortValue != null) && (nextFirstSortValue.compareTo(currLastSortValue) <= 0)) {
					mergeNextChunkIntoPreviousChunk(nextChunk, chunk);
				}
			}
		}
	}

	/**
	 * Keeps nextChunk and drops previousChunk. Example: previous [a,b,c] and next [b,c,d] give
	 * stitch value c. Next loses b and c, which are deleted, and a,b,c are prepended, giving
	 * [a,b,c,d] with indices 0..3. If the stitch value is absent from next, nothing changes and no
	 * signal fires.
	 */
	private void mergePreviousChunkIntoNextChunk(ISignalingPagedChunk previousChunk, ISignalingPagedChunk nextChunk) {

		DpsLog.d(DpsLogCategory.CHUNKS, "mergePreviousChunkIntoNextChunk - previousChunk:%s, nextChunk:%s", previousChunk, nextChunk);

		boolean stitchElementFound = false;
		synchronized(_chunksLock) {

			//find the element of the next chunk which we will stitch chunks on
	        String stichOnItem = previousChunk.getElements().getLast().getSortValue();
	        LinkedList<CollectionElement> nextElementList = nextChunk.getElements();
		    ListIterator<CollectionElement> nextElementsIt = nextElementList.listIterator();

			while (nextElementsIt.hasNext()) {
				CollectionElement element = nextElementsIt.next();
				if (element.getSortValue().compareTo(stichOnItem) == 0) {
					stitchElementFound = true;
					break;
				}
			}

			if (!stitchElementFound)
				return;

            //collection of elements that will be removed
            List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();

            //move backwards and remove the stitch element and all elements before it from the next chunk
            while (nextElementsIt.hasPrevious()) {
                // The iterator sits just after the stitch element, so the first previous() returns
                // it. The stitch element and everything before it are dropped.
                CollectionElement element = nextElementsIt.previous();
                overlappedElementList.add(element);
                nextElementsIt.remove();
            }

            _databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);

            //prepend all the elements from previous chunk, keeping their order
            LinkedList<CollectionElement> previousElementList = previousChunk.getElements();
            // Reverse iteration with addFirst keeps previous's elements in their original order.
            Iterator<CollectionElement> prevElementsIt = previousElementList.descendingIterator();
            while(prevElementsIt.hasNext()) {
                CollectionElement element = prevElementsIt.next();
                nextElementList.addFirst(element);
            }

            //rebuild index on collection elements inside next chunk
            int index = 0;
            // Every element gets the surviving chunk id and a fresh index, so the persisted rows
            // match the merged order.
            for (CollectionElement element : nextElementList) {
                element.setChunkId(nextChunk.getId());
                element.setIndex(index);
                index++;
            }
            //fix view model list of articles, as we messed with underline data
            ((PagedChunk)nextChunk).updateViewableElementsList();
            //fix pointer in a next page
            ((PagedChunk)nextChunk).setPrevPage(previousChunk.getPrevPage());

            _databaseUtils.persistCollectionElementsInBatch(nextElementList);
		}

		//fire merging signal
		_chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(this, "chunkMerge", previousChunk, nextChunk, this));

		//remove first one from list of chunks
		removeChunk(previousChunk);

		// previousChunk is deleted only after the merge signal fires and it leaves _chunks. A
		// delete failure is logged, and the merge stands.
		try {
			((PagedChunk)previousChunk).unpersist();
		}
		catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to unpersist chunk %d", previousChunk.getId());
		}
	}

	/**
	 * Mirror of the method above: keeps previousChunk and drops nextChunk. Example: previous
	 * [a,b,c,d] and next [c,d,e] give stitch value c. Previous loses c and d, which are deleted,
	 * and c,d,e are appended, giving [a,b,c,d,e].
	 */
	private void mergeNextChunkIntoPreviousChunk(ISignalingPagedChunk nextChunk, ISignalingPagedChunk previousChunk) {
		
		DpsLog.d(DpsLogCategory.CHUNKS, "mergeNextChunkIntoPreviousChunk - nextChunk:%s, previousChunk:%s", nextChunk, previousChunk);
		boolean stitchElementFound = false;
		synchronized(_chunksLock) {

			//find the element of the previous chunk which we will stitch chunks on
			String stichOnItem = nextChunk.getElements().getFirst().getSortValue();
			LinkedList<CollectionElement> prevElementList = previousChunk.getElements();
			ListIterator<CollectionElement> prevElementsIt = prevElementList.listIterator();

			while (prevElementsIt.hasNext()) {
				CollectionElement element = prevElementsIt.next();
				if (element.getSortValue().compareTo(stichOnItem) == 0) {
					stitchElementFound = true;
					break;
				}
			}

			if (!stitchElementFound)
				return;

			//collection of elements that will be removed
			List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();

			//step back to the stitch element and remove it and all elements after it
			prevElementsIt.previous();
			// The previous() call above stepped back over the stitch element, so removal starts
			// with it.
			while (prevElementsIt.hasNext()) {
				CollectionElement element = prevElementsIt.next();
				overlappedElementList.add(element);
				prevElementsIt.remove();
			}

			_databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);

			//append all the elements from next chunk into first one
			LinkedList<CollectionElement> nextElementsList = nextChunk.getElements();
			Iterator<CollectionElement> nextElementsIt = nextElementsList.iterator();
			
			while (nextElementsIt.hasNext()) {
				CollectionElement element = nextElementsIt.next();
				prevElementList.addLast(element);
			}

			//rebuild index on collection elements inside previous chunk
			int index = 0;
			for (CollectionElement element : prevElementList) {
				element.setChunkId(previousChunk.getId());
				element.setIndex(index);
				index++;
			}
			//fix view model list of articles, as we messed with underline data
			((PagedChunk)previousChunk).updateViewableElementsList();
			//fix pointer in a next page
			((PagedChunk)previousChunk).setNextPage(((PagedChunk)nextChunk).getNextPage());
			
			_databaseUtils.persistCollectionElementsInBatch(prevElementList);
		}

		//fire merging signal
		_chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(this, "chunkMerge", nextChunk, previousChunk, this));

		//remove merged next chunk from list of chunks
		removeChunk(nextChunk);
		
		try {
			((PagedChunk)nextChunk).unpersist();
		}
		catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to unpersist chunk %d", nextChunk.getId());
		}
	}

	/**
	 * Takes no lock itself; both callers run inside the _chunksLock block of
	 * mergeChunkIfOverlapped.
	 */
	private void removeChunk(ISignalingPagedChunk chunk) {
		_chunks.remove(chunk);
		_chunkRemovedSignal.dispatch(chunk);
	}

	@Override
	public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
		return _chunkMergedSignal;
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkAddedSignal() {
		return _chunkAddedSignal;
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkRemovedSignal() {
		return _chunkRemovedSignal;
	}

	/**
	 * Serializes this instance.
	 * @param out ObjectOutputStream to write to.
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only the id is written. Chunks, the collection, signals and injected fields are rebuilt
		// or reloaded after reading.
		out.writeLong(serialVersionUID);
		out.writeObject(_collectionId);
	}

	/**
	 * Deserializes this instance.
	 * @param in ObjectInputStream to read from.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.readLong();
		_collectionId = (String) in.readObject();

		// Field initializers do not run on deserialization, so these are recreated here. Chunks
		// reload lazily because the flag starts false. Listeners on the old signals are not
		// carried over.
		_chunks = new LinkedList<ISignalingPagedChunk>();
		_hasLoadedChunks = new AtomicBoolean(false);
		_chunksLock = new Object();

		// Requires the static _signalFactory to be injected already.
		_chunkMergedSignal = _signalFactory.createSignal();
		_chunkAddedSignal = _signalFactory.createSignal();
		_chunkRemovedSignal = _signalFactory.createSignal();
	}

	/**
	 * Adds given chunk to _chunks linked list in correct position that ensures that the chunks
	 * are ordered in ascending sortValue order.
	 * @param newChunk Chunk to add to _chunks.
	 */
	private void addChunkSorted(ISignalingPagedChunk newChunk) {
		// When the list is not empty, newChunk must have at least one element, or getFirst throws.
		// Example: with existing first values b and f, a new chunk starting d goes to index 1, and
		// one starting h goes to the end. A chunk whose first value equals an existing chunk's is
		// not inserted. Chunks with no elements are skipped in the scan.
		synchronized(_chunksLock) {
			if (!getChunksInternal().contains(newChunk)) {
				if (!getChunksInternal().isEmpty()) {
					// insertion position in _chunks
					int i = 0;
					boolean added = false;
					String newSortValue = newChunk.getElements().getFirst().getSortValue();
		
					// We need to do a linear search to find correct position for newChunk.
					for (ISignalingPagedChunk chunk : getChunksInternal()) {
						LinkedList<CollectionElement> elements = chunk.getElements();
						if (elements.isEmpty()) {
							i++;
							continue;
						}
						String currentSortValue = elements.getFirst().getSortValue();
						if ((currentSortValue == null) || (newSortValue == null)) {
							i++;
							continue;
						}
						int val = currentSortValue.compareTo(newSortValue);
						if (val > 0) {
							// currentSortValue is greater than the newSortValue.
							// this is the correct position.
							DpsLog.d(DpsLogCategory.CHUNKS, "Adding chunk at chunk index %d. %s", i, newChunk);
							getChunksInternal().add(i, newChunk);
							added = true;
							break;
						}
						else if (val >= 0) {
							// they're the same. treat as already added and break.
							DpsLog.w(DpsLogCategory.CHUNKS, "Chunk is already added. %s", newChunk);
							added = true;
							break;
						}
						i++;
					}
					if (!added) {
						DpsLog.d(DpsLogCategory.CHUNKS, "Adding chunk to the end of the chunk list. %s", newChunk);
						getChunksInternal().add(i, newChunk);
					}
				}
				else {
					// the collection chunks is empty. adding 
					DpsLog.d(DpsLogCategory.CHUNKS, "Internal chunks are empty. Adding chunk %s", newChunk);
					getChunksInternal().add(newChunk);
				}
				_chunkAddedSignal.dispatch(newChunk);
			}
		}
	}

	/**
	 * Finds the chunk that contains article or view behind given chunk target.
	 * @param target Chunk target containing target name and type
	 * @return Found chunk or null.
	 */
	private ISignalingPagedChunk findChunk(LoadAt.Target target) {

		// Returns the first chunk, in sort order, that holds an Article for an ARTICLE target or a
		// Collection for a VIEW target with exactly that name. Content with a null name never
		// matches.
		synchronized(_chunksLock) {
			for (ISignalingPagedChunk chunk : getChunksInternal()) {
				LinkedList<CollectionElement> list = chunk.getElements();
				for (CollectionElement element : list) {
					//get content element (it is either article or collection)
					ContentElement<?> content = element.getContentElement();
					if (((target.type == LoadAt.TargetType.ARTICLE) && (content instanceof Article)) ||
						((target.type == LoadAt.TargetType.VIEW) && (content instanceof Collection))) {
						//check if the name of the content is the same
						if ((content.getName() != null) && content.getName().equals(target.name))
							return chunk;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Retrieves an entity (article or view / collection) via GetEntity request.
	 */
	private EntityDescriptor getEntity(String entityPath, LoadAtTarget entityTarget) throws Throwable {
		// A 404 maps to NOT_FOUND, and any other unsuccessful status to BAD_RESPONSE. I/O failures
		// go through convertIOException, and parse failures become PARSE_ERROR with status -1.
		// Returns null on success when the target is neither a collection target nor an article
		// target.
		EntityDescriptor entityDesc = null;
		Request request = null;
		Response response = null;
		ResponseBody body = null;
		try {
			DpsLog.d(DpsLogCategory.CHUNKS, "Loading via GetEntity around element \"%s\"", entityPath);
			request = _httpUtils.createRequestBuilder()
									.url(_settingsService.createDeliveryUrl(entityPath))
									.build();
			response = _httpUtils.getHttpClient().newCall(request).execute();
			body = response.body();

			if (response.isSuccessful()) {
				if (entityTarget.target instanceof LoadAt.CollectionTarget) {
					entityDesc = _entityParser.parseCollection(body.byteStream());
				}
				else if (entityTarget.target instanceof LoadAt.ArticleTarget) {
					entityDesc = _entityParser.parseArticle(body.byteStream());
				}
			}
			else if (response.code() == 404) {
				throw new DistributionException(
					ViewerExceptionCode.NOT_FOUND,
					"Http request failed",
					new IOException(),
					request != null ? request.url() : null,
					response.code());
			}
			else {
				throw new DistributionException(
					ViewerExceptionCode.BAD_RESPONSE,
					"Http request failed",
					new IOException(),
					request != null ? request.url() : null,
					response.code());
			}
		}
		catch (IOException e) {
			throw _exceptionUtils.convertIOException(e);
		} catch (EntityDeliveryServiceParserException e) {
			throw new DistributionException(
				ViewerExceptionCode.PARSE_ERROR,
				"EntityDeliveryServiceParserException when parsing a page from a paged collection",
				e,
				request.url(),
				-1);
		} finally {
			// The body is closed on every path, and a failure while closing is ignored.
			if (body != null) {
				try {
					body.close();
				}
				catch (IOException e) { }
			}
		}
		return entityDesc;
	}

	/**
	 * Create an entity chunk from the provided element descriptor
	 */
	private ISignalingPagedChunk createPagedChunk(EntityDescriptor desc) {
		// Builds a single-element chunk, at index 0, that carries the descriptor's sort value.
		// Unknown descriptor types return null.
		PagedChunk chunk = null;

		List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();
		ContentElement contentElement;
		if (desc instanceof CollectionDescriptor) {
			// This collection is not in a chunk yet, so we update dependencies for this explicitly.
			try {
				// A dependency update failure is logged, and the chunk is still built.
				CollectionDescriptor collectionDesc = (CollectionDescriptor) desc;
				_helper.updateDependencies(collectionDesc, false, true);
			}
			catch (Throwable t) {
				DpsLog.e(DpsLogCategory.CHUNKS, t, "Failed to update Collection dependencies.");
			}
			contentElement = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) desc);
		}
		else if (desc instanceof ArticleDescriptor) {
			contentElement = _entityFactory.getOrCreateArticle((ArticleDescriptor) desc);
		}
		else {
            DpsLog.e(DpsLogCategory.CHUNKS, "CollectionChunks.createPagedChunk: invalid EntityDescriptor");
			return chunk;
		}
		CollectionElement collectionElement = _entityFactory.createCollectionElement(
				getCollection(),
				contentElement,
				0, 0, desc.sortValue, null);
		// The content element is persisted before the collection element created from it.
		try {
			contentElement.persist();
            collectionElement.persist();

		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist collection element for Collection: " + _collectionId);
			return null;
		}
		collectionElementsAdded.add(collectionElement);

		chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);
		addChunkSorted(chunk);
		try {
			chunk.persist();
		}
		catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist chunk %d", chunk.getId());
		}
		return chunk;
	}
	
	/**
	 * Builds a single-element chunk from the newest cached article or collection with the target
	 * name. No sort value is known here, so the element's sort value is null. An unknown target
	 * type leaves contentElement null and ends in the NOT_FOUND exception.
	 */
	private PagedChunk loadFromLocalCache(LoadAtTarget loadAtTarget) throws Throwable {
		PagedChunk chunk = null;

		ContentElement contentElement = null;
		List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();
		
		if (loadAtTarget.target instanceof LoadAt.ArticleTarget) {
			contentElement = _databaseUtils.getLatestArticleByName(loadAtTarget.target.name);
		}
		else if (loadAtTarget.target instanceof LoadAt.CollectionTarget) {
			contentElement = _databaseUtils.getLatestCollectionByName(loadAtTarget.target.name);
		}
		else {
            DpsLog.e(DpsLogCategory.CHUNKS, "CollectionChunks.loadFromLocalCache: invalid load target type %s", loadAtTarget.target);
		}
		if (contentElement == null) {
			throw new DistributionException(
					ViewerExceptionCode.NOT_FOUND,
					"Content is not in local cache",
					null, null, -1);
		}
		CollectionElement collectionElement = _entityFactory.createCollectionElement(
				getCollection(),
				contentElement,
				0, 0, null, null);
		// persist the collectionElement only, we already assume contentElement is in the database
		try { 
            collectionElement.persist();

		} catch (Exception e) {}
		collectionElementsAdded.add(collectionElement);

		chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);
		addChunkSorted(chunk);
		try {
			chunk.persist();
		}
		catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist chunk %d", chunk.getId());
		}
		return chunk;
	}
}
