/*
 * Presents a filtered view of another chunk list by wrapping each of its chunks in a
 * FilteredPagedChunk that shares one visibility map. Wrapping happens lazily on first access.
 * After that, handlers on the source's added, removed and merged signals keep the wrappers in step
 * and re-dispatch on this object's own signals, with wrappers in place of source chunks. Loading
 * and merging are passed to the source list, and results are mapped back to wrappers by chunk id.
 * Reads and changes of the wrapper list synchronize on the _filteredChunks list.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilteredCollectionChunks implements IChunkList
{
	/**
	 * Source of all chunks; loadAt and mergeChunkIfOverlapped are delegated to it.
	 */
	private final IChunkList _unfilteredList;
	private final Map<String, Boolean> _visibilityMap;
	private final SignalFactory _signalFactory;

	/**
	 * Wrappers keyed by id; lookups use the source chunk's id, so they depend on each wrapper
	 * reporting that same id.
	 */
	private Map<Integer, FilteredPagedChunk> _filteredChunkIdMap = new HashMap<>();
	/**
	 * Source chunks under the same ids; entries are added and removed together with the wrapper
	 * map.
	 */
	private Map<Integer, ISignalingPagedChunk> _unfilteredChunkIdMap = new HashMap<>();
	/**
	 * Wrappers in the order they were added; also the monitor for every synchronized block in this
	 * class.
	 */
	private ArrayList<ISignalingPagedChunk> _filteredChunks = new ArrayList<>();

	/**
	 * Guarded by the _filteredChunks monitor and never reset, so the first-use pass runs once per
	 * instance.
	 */
	private boolean _hasFiltered = false;

    public FilteredCollectionChunks(IChunkList chunks, Map<String, Boolean> visibilityMap, SignalFactory signalFactory)
    {
	    _unfilteredList = chunks;
	    _visibilityMap = visibilityMap;
	    _signalFactory = signalFactory;

	    // The outgoing signals are created before the handlers are registered, so a dispatch
	    // arriving right after registration already has signals to forward to.
	    _chunkMergedSignal = signalFactory.createSignal();
	    _chunkAddedSignal = signalFactory.createSignal();
	    _chunkRemovedSignal = signalFactory.createSignal();

	    // The handler fields are initialised by their declarations before this constructor body
	    // runs, so they are non-null here even though they appear later in the class.
	    _unfilteredList.getChunkMergedSignal().add(_chunkMergedHandler);
	    _unfilteredList.getChunkAddedSignal().add(_chunkAddedHandler);
	    _unfilteredList.getChunkRemovedSignal().add(_chunkRemovedHandler);
    }


	// Wraps the unfiltered chunks once, on first use
	@SuppressWarnings("unchecked")
	private void filterChunks()
	{
		synchronized(_filteredChunks)
		{
			if ( ! _hasFiltered )
			{
				// The flag is set before the loop because addNewChunk calls filterChunks again;
				// the reentrant monitor lets that nested call in, and the flag makes it return at
				// once instead of recursing.
				_hasFiltered = true;

				List<ISignalingPagedChunk> chunkList = _unfilteredList.getChunks();
				for (ISignalingPagedChunk chunk : chunkList)
				{
					addNewChunk(chunk);
				}
			}
		}
	}

	private ISignalingPagedChunk addNewChunk(ISignalingPagedChunk chunk)
	{
		synchronized(_filteredChunks)
		{
			// The first-use pass runs before the membership check. If the source already lists
			// this chunk, that pass wraps it, and this call then takes the warning branch and
			// returns the same wrapper.
			filterChunks();

			FilteredPagedChunk filteredChunk;
			// On a duplicate id, the existing wrapper is kept and returned, so a chunk is never
			// wrapped twice.
			if ( ! _filteredChunkIdMap.containsKey(chunk.getId()) )
			{
				filteredChunk = new FilteredPagedChunk(chunk, _visibilityMap, _signalFactory);
				_filteredChunks.add(filteredChunk);
				_filteredChunkIdMap.put(filteredChunk.getId(), filteredChunk);
				_unfilteredChunkIdMap.put(chunk.getId(), chunk);
			}
			else
			{
				DpsLog.w
						(
								DpsLogCategory.FILTERED_COLLECTIONS,
								"Attempting to re-add a chunk in a FilteredCollection: %d",
								chunk.getId()
						);

				filteredChunk = _filteredChunkIdMap.get(chunk.getId());
			}

			return filteredChunk;
		}
	}

	private ISignalingPagedChunk removeChunk(ISignalingPagedChunk chunk)
	{
		synchronized(_filteredChunks)
		{
			filterChunks();

			ISignalingPagedChunk filteredChunk;
			// An unknown id is logged and gives null; the removed-signal handler only calls this
			// for ids already present.
			if ( _filteredChunkIdMap.containsKey(chunk.getId()) )
			{
				filteredChunk = _filteredChunkIdMap.get(chunk.getId());
				// ArrayList.remove(Object) removes the first element equal to the wrapper.
				_filteredChunks.remove(filteredChunk);

				_filteredChunkIdMap.remove(chunk.getId());
				_unfilteredChunkIdMap.remove(chunk.getId());
			}
			else
			{
				DpsLog.e
						(
								DpsLogCategory.FILTERED_COLLECTIONS,
								"Attempting to remove a non-existent chunk in a FilteredCollection: %d",
								chunk.getId()
						);

				filteredChunk = null;
			}

			return filteredChunk;
		}
	}

	private ArrayList<ISignalingPagedChunk> getChunksInternal()
    {
	    filterChunks();
        return _filteredChunks;
    }

	@Override
	public List<ISignalingPagedChunk> getChunks()
	{
		synchronized (_filteredChunks)
		{
			// Returns a copy, so callers can iterate without holding the lock and do not see later
			// additions or removals.
			return new ArrayList<>(getChunksInternal());
		}
	}

	@Override
	public ISignalingPagedChunk getLeadingChunk()
	{
		synchronized (_filteredChunks)
		{
			for (ISignalingPagedChunk chunk : getChunksInternal())
			{
				// The leading chunk is the first wrapper, in insertion order, whose previous page
				// is null; the result is null if there is none or the list is empty.
				if (chunk.getPrevPage() == null)
					return chunk;
			}
			return null;
		}
	}

	@Override
	public ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable
	{
		// Runs without the lock and without the first-use pass. The wrapper is found only if an
		// earlier pass or the source's added signal created it; otherwise the miss is logged and
		// null is returned.
		ISignalingPagedChunk chunk = _unfilteredList.loadAt(loadAtTarget);
		ISignalingPagedChunk filteredChunk;

		if ( _filteredChunkIdMap.containsKey( chunk.getId() ) )
		{
			filteredChunk = _filteredChunkIdMap.get(chunk.getId());
		}
		else
		{
			DpsLog.e
					(
							DpsLogCategory.FILTERED_COLLECTIONS,
							"Failed to find a chunk in a FilteredCollection: %d",
							chunk.getId()
					);

			filteredChunk = null;
		}

		return filteredChunk;
	}

	@Override
	public void mergeChunkIfOverlapped(final ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption loadMoreOption)
	{
		try
		{
			if ( ! _filteredChunkIdMap.containsKey( chunk.getId() ) )
			{
				DpsLog.e
						(
								DpsLogCategory.FILTERED_COLLECTIONS,
								"Failed to find a chunk in a FilteredCollection: %d",
								chunk.getId()
						);
			}
			else
			{
				// Re-reads the unfiltered PagedChunk row by the wrapper's id in string form; a
				// database failure is logged and nothing is merged.
				PagedChunk unfilteredChunk = PagedChunk.getDao().queryForId("" + chunk.getId());
				_unfilteredList.mergeChunkIfOverlapped(unfilteredChunk, loadMoreOption);
			}
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Could not find unfiltered version of PagedChunk");
		}
	}


	private Signal.Handler<ISignalingPagedChunk> _chunkAddedHandler = new Signal.Handler<ISignalingPagedChunk>()
	{
		@Override
		public void onDispatch(ISignalingPagedChunk data)
		{
			// Known ids are skipped, so a chunk announced again by the source is not dispatched
			// again.
			if ( ! _filteredChunkIdMap.containsKey( data.getId() ) )
				_chunkAddedSignal.dispatch(addNewChunk(data));
		}
	};

	private Signal.Handler<ISignalingPagedChunk> _chunkRemovedHandler = new Signal.Handler<ISignalingPagedChunk>()
	{
		@Override
		public void onDispatch(ISignalingPagedChunk data)
		{
			// Only ids still present are removed, and the removed wrapper is the value dispatched.
			if ( _filteredChunkIdMap.containsKey( data.getId() ) )
				_chunkRemovedSignal.dispatch(removeChunk(data));
		}
	};

	private Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
	{
		@Override
		public void onDispatch(PropertyChange<IChunkList> data)
		{
			// The source must send chunks as the old and new values; anything else fails the cast
			// with a ClassCastException.
			ISignalingPagedChunk removedChunk = (ISignalingPagedChunk) data.getOldValue();
			ISignalingPagedChunk updatedChunk = (ISignalingPagedChunk) data.getNewValue();

			FilteredPagedChunk oldValue = getChunk( removedChunk );
			FilteredPagedChunk newValue = getChunk( updatedChunk );

			// Re-dispatched with this list as the source; either value is null when getChunk found
			// no wrapper for it.
			_chunkMergedSignal.dispatch(new PropertyChange<>(FilteredCollectionChunks.this, "chunkMerge", oldValue, newValue, FilteredCollectionChunks.this));
		}
	};

	private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;
	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal;
	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal;

	@Override
	public Signal<PropertyChange<IChunkList>> getChunkMergedSignal()
	{
		return _chunkMergedSignal;
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkAddedSignal()
	{
		return _chunkAddedSignal;
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkRemovedSignal()
	{
		return _chunkRemovedSignal;
	}

	@SuppressWarnings("unchecked")
	private FilteredPagedChunk getChunk(ISignalingPagedChunk chunk)
	{
		FilteredPagedChunk filteredChunk;

		// Reads the map directly, without the lock or the first-use pass.
		if ( _filteredChunkIdMap.containsKey( chunk.getId() ) )
		{
			filteredChunk = _filteredChunkIdMap.get(chunk.getId());
		}
		else
		{
			DpsLog.e
					(
							DpsLogCategory.FILTERED_COLLECTIONS,
							"Failed to find a chunk in a FilteredCollection: %d",
							chunk.getId()
					);

			filteredChunk = null;
		}

		return filteredChunk;
	}
}
