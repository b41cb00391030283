/*
 * Models a collection of content elements that is stored through ORMLite, updated from parsed
 * descriptors and laid out as a card matrix for browsing. The descriptor constructor copies scalar
 * settings and keeps the layout and elements descriptors. postConstruct, which needs the injected
 * members, then caches the instance, builds its chunk list, resolves the layout and seeds the
 * first paged chunk. Elements added to the leading chunk flow through a signal handler into
 * loadCardsIntoMatrix, which filters them into cards and places them with LayoutAlgorithm. Getters
 * and updateWith use the inherited read and write locks, the matrix has its own lock, and layout
 * changes discard the matrix so it is rebuilt lazily.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.browseview.LayoutAlgorithm;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.LayoutCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ElementsDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LayoutDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.CollectionRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;

import dagger.ObjectGraph;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Collection extends ContentElement<Collection>
{

	/**
	 * Where the collection opens; parseValue is the text used in descriptors and the text returned
	 * by toString.
	 */
	public enum OpenTo
	{
		CONTENT_VIEW("contentView"),
		BROWSE_PAGE("browsePage");

		public final String parseValue;

		OpenTo(String parseValue)
		{
			this.parseValue = parseValue;
		}

		/**
		 * Matches the exact, case-sensitive text; a null or unknown value is logged as a warning
		 * and yields BROWSE_PAGE, so this never returns null.
		 */
		public static OpenTo parse(String parseValue)
		{
			for (OpenTo val : OpenTo.values())
			{
				if (val.parseValue.equals(parseValue))
				{
					return val;
				}
			}

			DpsLog.w(DpsLogCategory.PARSING, "Found invalid OpenTo value on Collection: %s", parseValue);
			return BROWSE_PAGE;
		}
		
		@Override
		public String toString()
		{
			return this.parseValue;
		}
	};

	public enum ReadingPosition
	{
		RESET("reset"), RETAIN("retain");

		public final String parseValue;

		ReadingPosition(String parseValue)
		{
			this.parseValue = parseValue;
		}

		/**
		 * Unknown or null text is logged only at debug level and falls back to RETAIN.
		 */
		public static ReadingPosition parse(String parseValue)
		{
			for (ReadingPosition val : ReadingPosition.values())
			{
				if (val.parseValue.equals(parseValue))
				{
					return val;
				}
			}

			DpsLog.d(DpsLogCategory.PARSING, "Found invalid ReadingPosition value on Collection: %s", parseValue);
			return RETAIN;
		}
		
		@Override
		public String toString()
		{
			return this.parseValue;
		}
	};

	/**
	 * Shared by all instances; created on the first getDao call and reused after that.
	 */
	static Dao<Collection, String> _dao = null;

	/**
	 * Returned by getDatabaseLock as the monitor for database work on this table.
	 */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Static, so it is set once by static injection rather than per instance; getDao depends on
	 * it.
	 */
	@Inject
	static PersistenceManager  	_persistenceManager;

	@Inject
	ObjectGraph 	_applicationGraph;

	@Inject
	EntityDeliveryServiceParser _entityParser;

	@Inject
	EntityFactory _entityFactory;

	@Inject
	FileUtils _fileUtils;

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	SignalFactory _signalFactory;
	
	@Inject
	EntitlementService _entitlementService;

	@DatabaseField(columnName = "openTo")
	private OpenTo 					_openTo;

	@DatabaseField(columnName = "allowDownload")
	private Boolean 				_allowDownload = null;

	@DatabaseField(columnName = "horizontalNavigation")
	private Boolean 				_isHorizontalNavigationEnabled = null;

	/**
	 * Stored as a foreign key, so after a database load only the Layout's id can be relied on;
	 * getLayout reloads it once by that id.
	 */
	@DatabaseField(columnName = "layoutId", foreign = true)
	private Layout 					_layout;

	/**
	 * Serialized whole into one column; stays null until initializeMatrix can build it, and the
	 * layout handlers reset it to null.
	 */
	@DatabaseField(columnName = "cardMatrix", dataType = DataType.SERIALIZABLE)
	private CardMatrix 				_matrix = null;
	
	/**
	 * Not a column, so it is rebuilt by postConstruct, or lazily by getChunks.
	 */
	private CollectionChunks 		_chunks;

	@DatabaseField(columnName = "readingPosition")
	private ReadingPosition 		_readingPosition = null;

	@DatabaseField(columnName = "findElementHref")
	private String 					_findElementHref = null;

	@DatabaseField(columnName = "backgroundHref", dataType = DataType.SERIALIZABLE)
	private DynamicSizedImageHref 	_backgroundHref = null;

	@DatabaseField(columnName = "openCount")
	private int 					_openCount = 0;
	
	@DatabaseField(columnName = "restrictedContentMetadataMap", dataType = DataType.SERIALIZABLE)
	protected HashMap<String, String> _restrictedContentMetadataMap = null;
	
	@DatabaseField(columnName = "isIssue")
	protected Boolean _isIssue = null;
	
	/**
	 * Memory only: one FilteredCollection per visibility hash, with the key NO_HASH when there is
	 * no hash.
	 */
	private Map<String, FilteredCollection> _filteredCollection = new HashMap<>();

	/**
	 * Stays false after a database load so that getLayout reloads _layout once; the descriptor
	 * constructor sets it to true.
	 */
	private AtomicBoolean 			_hasLoadedLayout = new AtomicBoolean(false);

	private Object 					_matrixLock = new Object();

	/**
	 * The id must contain "::::"; only the second piece is kept, so "A::::b::::c" returns
	 * "Collection::::b". An id without the separator makes the index throw.
	 */
	public static String getCollectionIdFromFilteredCollectionId(String filteredCollectionId)
	{
		if(filteredCollectionId == null)
		{
			return null;
		}
		
		String pseudoLink = filteredCollectionId.split("::::")[1];
		return Collection.class.getSimpleName() + "::::" + pseudoLink;
	}
	
	/**
	 * The first call needs _persistenceManager to be injected already.
	 */
	public static Dao<Collection, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(Collection.class, Collection.class.getSimpleName());
		}

		return _dao;
	}

	public Collection()
	{
	}

	/**
	 * Only copies descriptor data; layout and chunk objects are built later in postConstruct,
	 * after injection.
	 */
	public Collection(CollectionDescriptor desc)
	{
		super(desc);

		_isSearch = PrimitiveUtils.safeAssign(desc.isSearch);
		_searchKeyword = desc.searchKeyword;

		_allowDownload = desc.allowDownload;

		_openTo = OpenTo.parse(desc.openTo);
		_readingPosition = ReadingPosition.parse(desc.readingPosition);
		// A missing value enables horizontal navigation, while updateWith leaves the current value
		// alone when it is missing.
		_isHorizontalNavigationEnabled = (desc.horizontalNavigation == null ? true
				: desc.horizontalNavigation);

		_hasLoadedLayout.set(true); // for newly created objects, we don't want
									// to lazy load the layout

		_layoutDescriptor = desc.layout;

		// Kept only so postConstruct can seed the first paged chunk from it.
		if (desc.elements != null)
		{
			_elementsDescriptor = desc.elements;
		}

		if (desc.links != null)
		{
			Map<String, LinkDescriptor> links = desc.links;

			if (links.containsKey("findElement"))
			{
				_findElementHref = links.get("findElement").href;
			}

			if (links.containsKey("background"))
			{
				_backgroundHref = new DynamicSizedImageHref(links.get("background"));
			}

			if (links.containsKey("layout"))
			{
				_layoutLink = links.get("layout");
			}

			// Fall back to the browsePage link when no latest version href is set
			if (_latestVersionHref == null && desc.links.containsKey("browsePage"))
			{
				_latestVersionHref = desc.links.get("browsePage").href;
			}
		}
		
		_restrictedContentMetadataMap = desc.restrictedCollectionMap;
	}

	/**
	 * The order matters: the chunk list must exist before elements are seeded into it and before
	 * handlers are attached to its leading chunk.
	 */
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		
		try
		{
			// Registers this instance in the DAO's object cache under its id; a failure is only
			// logged and construction goes on.
			@SuppressWarnings("unchecked")
			ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
			cache.silentPut(Collection.class, this.getId(), this);
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
		}
		
		_chunks = _entityFactory.createCollectionChunks(this);
		
		// Runs only when no layout was loaded from the database. A full, non-shell layout
		// descriptor is preferred over the layout link.
		if (_layout == null)
		{
			if (_layoutDescriptor != null && _layoutDescriptor.isShell == false)
			{
				_layout = _entityFactory.getOrCreateLayout(_layoutDescriptor);
			}
			else if (_layoutLink != null)
			{
				_layout = _entityFactory.getOrCreateLayout(_entityParser
						.linkToLayoutDescriptor(_layoutLink));
			}
		}

		if(_elementsDescriptor != null && _elementsDescriptor.elements != null)
		{
			_chunks.createPagedChunk(_elementsDescriptor);
		}

		createElementAddedSignal();
	}

	/**
	 * Can be called many times: each handler is created only when it is null and its signal source
	 * exists, and shell collections get no handlers.
	 */
	protected void createElementAddedSignal()
	{
		if (isShell() == false)
		{
			// Each batch of elements added to the leading chunk is pushed into the card matrix.
			if (_elementsAddedHandler == null && getLeadingChunk() != null)
			{
				_elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
				{
					@Override
					public void onDispatch(ChunkElementsAddedData data)
					{
						loadCardsIntoMatrix(data);
					}
				};

				getLeadingChunk().getElementsAddedSignal().add(_elementsAddedHandler);
			}

			// When chunks merge, the elements-added handler is moved to the new leading chunk.
			if (_chunkMergedHandler == null && getChunks() != null)
			{
				_chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
				{
					@Override
					public void onDispatch(PropertyChange<IChunkList> change)
					{
						updateElementsAddedSignalToNewChunk(change);
					}
				};

				getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
			}
		}
	}

	@Override
	public String getType()
	{
		return Collection.class.getSimpleName();
	}

	/**
	 * Applies each property from the descriptor that differs, records a PropertyChange for it and
	 * returns the list; the whole update holds the write lock, which the finally block releases.
	 */
	@Override
	public List<PropertyChange<Collection>> updateWith(ModificationKey modificationKey,
			Object source, EntityDescriptor entityDescriptor, boolean suppressChange)
	{
		if ((entityDescriptor instanceof CollectionDescriptor) == false)
		{
			throw new IllegalArgumentException(
					"You must provide an CollectionDescriptor to update a Collection");
		}

		CollectionDescriptor desc = (CollectionDescriptor) entityDescriptor;

		_writeLock.lock();

		List<PropertyChange<Collection>> changes = new ArrayList<PropertyChange<Collection>>();

		try
		{
			// The inherited properties are updated first, so their changes come first in the
			// returned list.
			changes.addAll(super.updateWith(modificationKey, source,
				entityDescriptor, suppressChange));
			if (desc.openTo != null)
			{
				OpenTo newValue = OpenTo.parse(desc.openTo);
				
				if(newValue != null)
				{
					if (newValue.equals(_openTo) == false)
					{
						changes.add(new PropertyChange<>(this, "openTo", _openTo, newValue, source));
						_openTo = newValue;
					}
				}
			}

			if (desc.allowDownload != null && _allowDownload != desc.allowDownload)
			{
				changes.add(new PropertyChange<>(this, "allowDownload", _allowDownload,
						desc.allowDownload, source));
				_allowDownload = desc.allowDownload;
			}

			if (desc.horizontalNavigation != null)
			{
				boolean newIsHorizontalNavEnabled = desc.horizontalNavigation;

				if (newIsHorizontalNavEnabled != _isHorizontalNavigationEnabled)
				{
					changes.add(new PropertyChange<>(this, "horizontalNavigation",
							_isHorizontalNavigationEnabled, newIsHorizontalNavEnabled, source));
					_isHorizontalNavigationEnabled = newIsHorizontalNavEnabled;
				}
			}

			if (desc.readingPosition != null)
			{
				ReadingPosition newValue = ReadingPosition.parse(desc.readingPosition);
				
				if(newValue != null)
				{
					if (newValue.equals(_readingPosition) == false)
					{
						changes.add(new PropertyChange<>(this, "readingPosition", _readingPosition,
								newValue, source));
						_readingPosition = newValue;
					}
				}
			}

			if (desc.layout != null)
			{
				Layout newLayout = _entityFactory.getOrCreateLayout(desc.layout);
				
				if(newLayout != null)
				{
					if (newLayout.equals(_layout) == false)
					{

						changes.add(new PropertyChange<>(this, "layoutId", _layout, newLayout, source));
						_layout = newLayout;
					}
				}
			}

			// New elements are appended as a paged chunk and produce no PropertyChange; they reach
			// the matrix through the elements-added signal.
			if (desc.elements != null)
			{
				_chunks.createPagedChunk(desc.elements);
			}

			if (desc.links != null)
			{
				Map<String, LinkDescriptor> links = desc.links;

				if (links.containsKey("findElement"))
				{
					String newValue = links.get("findElement").href;
					if (newValue.equals(_findElementHref) == false)
					{
						changes.add(new PropertyChange<>(this, "findElementHref", _findElementHref,
								newValue, source));
						_findElementHref = newValue;
					}
				}

				if (links.containsKey("background"))
				{
					DynamicSizedImageHref newValue = new DynamicSizedImageHref(
							links.get("background"));
					if (newValue.equals(_backgroundHref) == false)
					{

						changes.add(new PropertyChange<>(this, "backgroundHref", _backgroundHref,
								newValue, source));
						_backgroundHref = newValue;
					}
				}

				// A layout link is resolved through the parser and the factory; when both a layout
				// and a layout link are given, the link is applied last and its layout is the one
				// kept.
				if (links.containsKey("layout"))
				{
					LayoutDescriptor layoutDescriptor = _entityParser.linkToLayoutDescriptor(links
							.get("layout"));
					
					Layout newLayout = _entityFactory.getOrCreateLayout(layoutDescriptor);
					if (newLayout != _layout)
					{
						changes.add(new PropertyChange<>(this, "layoutId", _layout, newLayout, source));
						_layout = newLayout;
					}
				}
			}

			// Any change marks the object as not persisted, and gives a collection without a
			// matrix a chance to build one now.
			if (!changes.isEmpty())
			{
				_persisted.set(false);
				
				if(_matrix == null)
				{
					initializeMatrix();
				}
			}

			// make change listening optional
			if (!suppressChange)
			{
				_changedSignal.dispatch(changes);
			}
		}
		finally
		{
			_writeLock.unlock();
		}

		return changes;
	}

	/**
	 * Returns a refresh that is already running instead of starting a second one; _refreshLock
	 * keeps two callers from both starting one.
	 */
	@Override
	public EntityRefreshOperation refresh()
	{
		synchronized (_refreshLock)
		{
			Operation op = this.getCurrentStateChangingOperation();

			if (op instanceof CollectionRefreshOperation)
			{
				// We're already refreshing, make it easy to track.
				return (CollectionRefreshOperation) op;
			}
			else
			{
				// Search collections get a search refresh operation; all others get a collection
				// refresh.
				if(isSearch())
				{
					op = _operationFactory.createSearchRefreshOperation(this);
				}
				else
				{
					op = _operationFactory.createCollectionRefreshOperation(this);
				}
				
				try
				{
					op.start(_executor);
				}
				catch (Operation.DoubleStartException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
				}

				return (EntityRefreshOperation) op;
			}
		}
	}

	/**
	 * Returns null when there is no chunk list.
	 */
	public ISignalingPagedChunk getLeadingChunk()
	{
		return getChunks() != null ? getChunks().getLeadingChunk() : null;
	}

	/**
	 * Checks again under _matrixLock so that only one thread builds the matrix. Both a leading
	 * chunk and a layout are needed, otherwise _matrix stays null.
	 */
	public void initializeMatrix()
	{
		synchronized (_matrixLock)
		{
			if (_matrix == null)
			{
				ISignalingPagedChunk leadingChunk = getLeadingChunk();

				if ( leadingChunk != null && getLayout() != null )
				{
					// The matrix width is the layout's cells per row.
					_matrix = new CardMatrix(getLayout().getCellsPerRow());
	
					LinkedList<CollectionElement> elements = leadingChunk.getElements();
					if(elements != null)
					{
						// Elements already in the leading chunk are replayed as if they had been
						// added at the back.
						ChunkElementsAddedData eventData = new ChunkElementsAddedData(leadingChunk, elements, ChunkElementsAddedData.LocationAdded.BACK);
						loadCardsIntoMatrix(eventData);
					}
					
					// Listeners get a change with a null old value, announcing the new matrix.
					_changedSignal.dispatch( PropertyChange.createList(this, "cardMatrix", null, _matrix) );
				}
	
				// Runs even when no matrix could be built, so a leading chunk that appears later
				// still gets the handler.
				createElementAddedSignal();
			}
		}
	}
	
	@Override
	public EntityDescriptor jsonToDescriptor(InputStream jsonData)
			throws EntityDeliveryServiceParserException {
		return _entityParser.parseCollection(jsonData);
	}

	/**
	 * Returns the load-more operation already running, if any; otherwise starts a new one. Returns
	 * null when the factory creates none.
	 */
	public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk elements,
			ISignalingPagedChunk.LoadMoreOption option)
	{
		Operation op = this.getCurrentStateChangingOperation();

		if (op instanceof CollectionLoadMoreElementsOperation)
		{
			// We're already loading, make it easy to track.
			DpsLog.d(DpsLogCategory.CHUNKS,
					"getCurrentStateChangingOperation already is CollectionLoadMoreElementsOperation");
			return (CollectionLoadMoreElementsOperation) op;
		}
		else
		{
			op = _operationFactory.createCollectionLoadMoreElementsOperation(elements, option);

			if (op != null)
			{
				try
				{
					op.start(_executor);
				}
				catch (Operation.DoubleStartException e)
				{
					DpsLog.e(DpsLogCategory.CHUNKS, e, "Unexpected DoubleStartException");
				}
			}

			return (CollectionLoadMoreElementsOperation) op;
		}
	}

	/**
	 * Called on a chunk merge. When no handler exists yet, it creates the handlers instead of
	 * moving one.
	 */
	private void updateElementsAddedSignalToNewChunk(PropertyChange<IChunkList> change)
	{
		if (_elementsAddedHandler == null)
		{
			createElementAddedSignal();
			return;
		}
		synchronized(_elementsAddedHandler)
		{
			ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)change.getOldValue();
			ISignalingPagedChunk newChunk = (ISignalingPagedChunk)change.getNewValue();
			ISignalingPagedChunk leadingChunk = getLeadingChunk();
			
			DpsLog.d(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - oldChunk:%s, newChunk:%s, leadingChunk:%s", oldChunk, newChunk, leadingChunk);
			
			// The handler moves only when the merged chunk is the new leading chunk; it is added
			// to the new chunk before it is removed from the old one, so no signal is missed.
			if(newChunk == leadingChunk)
			{
				newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
				oldChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
			}
		}
	}

	/**
	 * Turns newly added elements of the leading chunk into cards and places them in the matrix,
	 * creating the matrix first when it can.
	 */
	private void loadCardsIntoMatrix(ChunkElementsAddedData addedData)
	{
		// Inject elements into the matrix
		if (_matrix == null)
		{
			initializeMatrix();
		}
		// The matrix still cannot be built, for example when there is no layout, so the elements
		// are dropped here and replayed by initializeMatrix later.
		if (_matrix == null)
		{
			return;
		}
		synchronized (_matrix)
		{
			// Batches from chunks that are not the leading chunk are ignored.
			if (addedData.chunk == getLeadingChunk())
			{
				List<CollectionElement> chunkElements = addedData.chunk.getElements();
				// The chunk must hold more elements than the matrix holds cards: a chunk with 10
				// elements and a matrix with 10 cards means nothing is new, so nothing is done.
				if(chunkElements.size() <= _matrix.getCount())
				{
					DpsLog.w(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - Doing nothing. Chunk element count must be greater than the matrix card count. \"%s\"", getName());
					return;
				}
				
				List<CollectionElement> itemsToAdd = null;
				// An add at the front clears the matrix and lays out the whole chunk again,
				// because cards cannot be inserted in front; an add at the back places only the
				// added elements.
				if (addedData.locationAdded.equals(ChunkElementsAddedData.LocationAdded.FRONT))
				{
					_matrix.clear();
					itemsToAdd = addedData.chunk.getElements();
				}
				else
				{
					itemsToAdd = addedData.elementsAdded;
				}

				List<Card> cards = new ArrayList<>();

				Iterator<CollectionElement> iterator = itemsToAdd.iterator();
				while (iterator.hasNext())
				{
					CollectionElement element = iterator.next();
					
					boolean shouldShow = true;
					ContentElement<?> content = (ContentElement<?>) element.getContentElement();
					Layout layout = null;
					// The template is checked against the layout of the element's own collection,
					// not against this collection's layout.
					Collection collection = element.getCollection();
					if(collection != null){
						layout = collection.getLayout();
					}
					CardTemplate template = element.getCardTemplate();

					// If the element is an article, check whether to hide
					// it based on the hideFromBrowsePage value.  Otherwise,
					// check whether the layout has the element's template
					// type.
					if (content instanceof Article)
					{
						Article article = (Article) content;
						if(isSearch() || !article.hideFromBrowsePage())
						{
							shouldShow = true;
						}
						else
						{
							shouldShow = false;
						}
					}
					else if(template == null || layout == null || !layout.hasTemplate(template))
					{
						shouldShow = false;
						DpsLog.e(DpsLogCategory.BROWSE_VIEW,
								"Hiding item from BrowseView because of content problems: %s", content);
					}

					if (shouldShow)
					{
						cards.add(new Card(element));
					}
				}

				DpsLog.d(DpsLogCategory.CHUNKS, "Added %d elements to the cards list for \"%s\".",
						cards.size(), getName());

				// Only a batch that yields cards marks the collection as not persisted and saves
				// it in the background.
				if (cards.size() > 0)
				{
					LayoutAlgorithm.apply(_matrix, cards, null);
					_persisted.set(false);
					
					backgroundPersist();
				}
			}
		}
	}

	/**
	 * Data taken from descriptors and used during postConstruct; these fields are not columns.
	 */
	private LinkDescriptor 							_layoutLink;
	private ElementsDescriptor 						_elementsDescriptor;
	private LayoutDescriptor 						_layoutDescriptor;

	/**
	 * Kept so the same handler objects can later be moved or removed; null means not attached.
	 */
	private Signal.Handler<ChunkElementsAddedData>  _elementsAddedHandler = null;
	private Signal.Handler<PropertyChange<IChunkList>>  _chunkMergedHandler = null;

	/**
	 * Returns the load operation already running, if any; otherwise starts one. Returns null when
	 * the factory creates none.
	 */
	public CollectionLoadElementsOperation loadAtAsync(Collection contentCollection,
			LoadAtTarget loadAtTarget)
	{
		Operation op = this.getCurrentStateChangingOperation();

		if (op instanceof CollectionLoadElementsOperation)
		{
			// We're already loading, make it easy to track.
			DpsLog.d(DpsLogCategory.MODEL,
					"getCurrentStateChangingOperation already is CollectionLoadElementsOperation");
			return (CollectionLoadElementsOperation) op;
		}
		else
		{
			op = _operationFactory.createCollectionLoadElementsOperation(contentCollection,
					loadAtTarget);

			if (op != null)
			{
				try
				{
					op.start(_executor);
				}
				catch (Operation.DoubleStartException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
				}
			}

			return (CollectionLoadElementsOperation) op;
		}
	}

	/**
	 * Loads on the calling thread through the chunk list, and lets whatever that throws pass to
	 * the caller.
	 */
	public void loadAtSync(LoadAtTarget loadAtTarget) throws Throwable
	{
		getChunks().loadAt(loadAtTarget);
	}

	/**
	 * Replaces all chunks with the given elements. The old handlers are detached and set to null
	 * so that createElementAddedSignal attaches new ones to the new leading chunk.
	 */
	public void setSideloadedCollectionElements(List<CollectionElement> elements){
		ISignalingPagedChunk oldLeadingChunk = getLeadingChunk();
		if (oldLeadingChunk != null && _elementsAddedHandler != null)
		{
			oldLeadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
		}
		if (_chunks != null && _chunkMergedHandler != null)
		{
			_chunks.getChunkMergedSignal().remove(_chunkMergedHandler);
		}
		_elementsAddedHandler = null;
		_chunkMergedHandler = null;
		_chunks = _entityFactory.createCollectionChunks(this);
		_chunks.createPagedChunk(elements);
		createElementAddedSignal();
	}

	/**
	 * Creates the chunk list on first use when postConstruct has not done so.
	 */
	public IChunkList getChunks()
	{
		_readLock.lock();
		
		try
		{
			if(_chunks == null)
			{
				_chunks = _entityFactory.createCollectionChunks(this);
			}
			
			return _chunks;
		} 
		finally 
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * May build the matrix on first use, and can still return null when there is no leading chunk
	 * or no layout.
	 */
	public CardMatrix getMatrix()
	{
		_readLock.lock();
		
		try
		{
			if(_matrix == null)
			{
				initializeMatrix();
			}
			
			return _matrix;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	public OpenTo getOpenTo()
	{
		_readLock.lock();
		
		try
		{
			return _openTo;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * A missing allowDownload value counts as false.
	 */
	public boolean isPinnable()
	{
		_readLock.lock();
		
		try
		{
			if(_allowDownload != null && _allowDownload)
			{
				return true;
			}
			
			return false;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public boolean isHorizontalNavigationEnabled()
	{
		_readLock.lock();
		
		try
		{
			return _isHorizontalNavigationEnabled;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public ReadingPosition getReadingPosition()
	{
		_readLock.lock();
		
		try
		{
			return _readingPosition;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public String getFindElementHref()
	{
		_readLock.lock();
		
		try
		{
			return _findElementHref;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public DynamicSizedImageHref getDynamicBackgroundHref()
	{
		_readLock.lock();
		
		try
		{
			return _backgroundHref;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * Gives the default href of the dynamic background, or null when there is none.
	 */
	public String getBackgroundHref()
	{
		_readLock.lock();
		
		try
		{
			if(_backgroundHref == null)
			{
				return null;
			}
			
			return _backgroundHref.getDefaultHref();
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * getAndSet makes the reload happen once: the first caller after a database load replaces the
	 * id-only reference with the full Layout row and subscribes to its changes. A failed query is
	 * logged and later calls do not retry.
	 */
	public Layout getLayout()
	{
		if(_hasLoadedLayout.getAndSet(true) == false && _layout != null)
		{
			try
			{
				synchronized (Layout.DATABASE_LOCK)
				{
					_layout = Layout.getDao().queryForId(_layout.getId());
				}

				if (_layout != null)
				{
					// The subscriptions let layout changes discard the matrix.
					_layout.getChangedSignal().add(_layoutChangeHandler);
					_layout.getInvalidateSignal().add(_layoutInvalidateHandler);
				}
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
			}
		}
		
		_readLock.lock();
		
		try
		{
			return _layout;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * A missing value counts as false.
	 */
	public boolean isIssue()
	{
		_readLock.lock();
		
		try
		{
			return (_isIssue == null ? false : _isIssue);
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * The result is true only when every card template of the layout reports itself distilled for
	 * the current orientation, so a layout with no templates gives true.
	 */
	public boolean isDistilled()
	{
		boolean result = false;
		
		// Only a non-shell Collection with an initialized matrix and a non-shell Layout can be distilled
		if( isShell() == false &&
			_matrix != null &&
			getLayout() != null &&
			getLayout().isShell() == false )
		{
			result = true;
			
			// For each CardTemplate in the Layout
			for(LayoutCardTemplate layoutTemplate : getLayout().getCardTemplates())
			{
				CardTemplate template = layoutTemplate.getCardTemplate();
				
				// Is it NOT distilled?
				if(template.hasDistilled(_matrix, _deviceUtils.getCurrentOrientation()) == false)
				{
					// Return false because we know it's not distilled.
					result = false;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only a change to cellsPerRow changes the matrix width, so only that change drops the matrix,
	 * which getMatrix then rebuilds.
	 */
	private Signal.Handler<List<PropertyChange<Layout>>> _layoutChangeHandler = new Signal.Handler<List<PropertyChange<Layout>>>(){
		@Override
		public void onDispatch(List<PropertyChange<Layout>> changes){
			for(PropertyChange<Layout> change : changes){
				if("cellsPerRow".equals(change.getPropertyName())) 
				{
					_matrix = null;
				}
			}
		}
	};

	/**
	 * An invalidated layout drops the matrix so that it is rebuilt on next use.
	 */
	private Signal.Handler<Void> _layoutInvalidateHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			_matrix = null;
		}
	};
	
	/**
	 * Not a column: it is set only from a descriptor and is false after a database load.
	 */
	private boolean _isSearch = false;
	public boolean isSearch()
	{
		return _isSearch;
	}
	
	private String _searchKeyword = null;
	public String getSearchKeyword()
	{
		return _searchKeyword;
	}
	
	public HashMap<String, String> getRestrictedContentMetadataMap()
	{
		return _restrictedContentMetadataMap;
	}
	
	@Override
	protected Dao<Collection, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
	
	/**
	 * Pre-increments under the write lock, so the first call on a count of 0 returns 1; the new
	 * count is not saved here.
	 */
	public int incrementViewCount()
	{
		int count;
		_writeLock.lock();
		
		try
		{
			count = ++_openCount;
		}
		finally 
		{
			_writeLock.unlock();
		}
		
		return count;
	}

	/**
	 * A null hash is looked up under NO_HASH, the same key that getOrCreateFilteredCollection
	 * uses.
	 */
	public boolean hasFilteredCollection(String hash)
	{
		_readLock.lock();
		
		try 
		{
			return _filteredCollection.containsKey(hash == null ? "NO_HASH" : hash);
		}
		finally 
		{
			_readLock.unlock();
		}
	}

	/**
	 * Loads the stored filtered-collection data by id; when the row is missing or the query fails,
	 * the null data maps to the NO_HASH entry. A null id returns null.
	 */
	public FilteredCollection getOrCreateFilteredCollection(String id)
	{
		_readLock.lock();

		try
		{
			FilteredCollection filteredCollection = null;
			if(id != null)
			{
				FilteredCollectionData data = null;
				try
				{
					synchronized (FilteredCollectionData.DATABASE_LOCK)
					{
						data = FilteredCollectionData.getDao().queryForId(id);
					}
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load FilteredCollectionData from database");
				}

				filteredCollection = getOrCreateFilteredCollection(data);
			}
			
			return filteredCollection;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * Gets or creates the data through the factory; a null descriptor returns null.
	 */
	public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc)
	{
		_readLock.lock();
		
		try 
		{
			FilteredCollection filteredCollection = null;

			if(desc != null)
			{
				FilteredCollectionData data = _entityFactory.getOrCreateFilteredCollectionData(desc);
				filteredCollection = getOrCreateFilteredCollection(data);
			}

			return filteredCollection;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * One instance per visibility hash: the first call for a hash creates it through the factory,
	 * and later calls return the same object even if their data differs.
	 */
	public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData data)
	{
		_readLock.lock();
		
		try
		{
			synchronized(_filteredCollection)
			{
				// Filtered collections without a visibility hash share the NO_HASH entry.
				String visibilityHashKey = "NO_HASH";
				
				if( data != null && 
					data.getVisibilityHash() != null )
				{
					visibilityHashKey = data.getVisibilityHash();
				}

				FilteredCollection fc = _filteredCollection.get(visibilityHashKey);

				if( fc == null )
				{
					fc = _entityFactory.createFilteredCollection(this, data);
					_filteredCollection.put(visibilityHashKey, fc);
				}

				return fc;
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * Search collections are only ever held in memory.
	 */
	@Override
	public void persist() throws SQLException
	{
		// DO NOT PERSIST SEARCH COLLECTIONS
		if(!_isSearch)
		{
			super.persist();
		}
	}
	
	/**
	 * Returns the stored entitlement for this collection's product ids only when isEntitlement is
	 * true; otherwise it returns null.
	 */
	public Entitlement getEntitlement()
	{
		Entitlement collectionEntitlement = _entitlementService.getExistingEntitlement(this.getProductIds(), true);
		
		if(collectionEntitlement == null || collectionEntitlement.isEntitlement() == false)
		{
			collectionEntitlement = null;
		}
		
		return collectionEntitlement;
	}
}
