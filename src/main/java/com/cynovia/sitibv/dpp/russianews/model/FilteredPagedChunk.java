/*
 * Wraps another paged chunk and shows only the elements whose entity id is not mapped to false in
 * the visibility map. Filtering is lazy. The first size or element accessor copies the wrapped
 * chunk's current elements through the filter. After that, the handler registered on the wrapped
 * chunk's added signal filters each new batch and re-dispatches it on this chunk's own signal. Two
 * lists are kept, all visible elements and the viewable subset of them, and they are locked in
 * that order wherever both are needed. Paging, completeness, ids, operations and key validation
 * are passed straight to the wrapped chunk.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FilteredPagedChunk implements ISignalingPagedChunk
{
    /**
     * Set once, under both locks. While it is false both lists are empty and added batches from
     * the wrapped chunk are ignored, because the initial pass will read them from the chunk
     * itself.
     */
    private boolean _hasFiltered = false;
    /**
     * Visible elements in the wrapped chunk's order; this list also serves as the outer lock.
     */
    private LinkedList<CollectionElement> _filteredElements = new LinkedList<>();
    /**
     * Viewable subset of the visible elements in the same relative order; getViewableElement
     * indexes into it.
     */
    private LinkedList<CollectionElement> _filteredViewableElements = new LinkedList<>();
    
    private final ISignalingPagedChunk _unfilteredChunk;
    /**
     * Entity id to visibility flag. A null map or a missing id counts as visible, so only an entry
     * of false hides an element.
     */
    private final Map<String, Boolean> _visibilityMap;
    /**
     * Listeners of this chunk subscribe here and receive filtered batches, never the wrapped
     * chunk's raw ones.
     */
    private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;
    
    public FilteredPagedChunk(ISignalingPagedChunk chunk, Map<String, Boolean> visibilityMap, SignalFactory signalFactory)
    {
        _unfilteredChunk = chunk;
        _visibilityMap = visibilityMap;
        _elementsAddedSignal = signalFactory.createSignal();
        // The handler is attached at construction but does nothing until filterChunk has run.
        chunk.getElementsAddedSignal().add(_elementsAddedHandler);
    }

    /**
     * Can be called any number of times; the flag is checked under both locks, so threads racing
     * on first use run the initial copy only once.
     */
    private void filterChunk()
    {
        synchronized (_filteredElements)
        {
            synchronized (_filteredViewableElements)
            {
                if (!_hasFiltered)
                {
                    _hasFiltered = true;

                    // add all elements currently in the chunk
                    addElementsToBack(_unfilteredChunk.getElements());
                }
            }
        }
    }

    private Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
    {
        @Override
        public void onDispatch(ChunkElementsAddedData data)
        {
            synchronized (_filteredElements)
            {
                synchronized (_filteredViewableElements)
                {
                    // Listeners run while both locks are held. The data they get names this chunk
                    // as source and carries only the visible elements. Before the first filtering
                    // the new elements are picked up by filterChunk instead.
                    if (_hasFiltered)
                    {
                        _elementsAddedSignal.dispatch(addElements(data));
                    }
                }
            }
        }
    };
    
    /**
     * Keeps the location of the original batch but names this chunk as source and lists only the
     * visible elements. Example: the wrapped chunk adds [a, b, c] at BACK with b mapped to false,
     * so listeners get [a, c] at BACK.
     */
    private ChunkElementsAddedData addElements(ChunkElementsAddedData addedData)
    {
        List<CollectionElement> filteredElements;
        if (addedData.locationAdded == ChunkElementsAddedData.LocationAdded.FRONT)
        {
            filteredElements = addElementsToFront(addedData.elementsAdded);
        }
        else
        {
            filteredElements = addElementsToBack(addedData.elementsAdded);
        }

        return new ChunkElementsAddedData(this, filteredElements, addedData.locationAdded);
    }

    /**
     * Walks the batch backwards and inserts each element at index 0, so the batch lands ahead of
     * existing elements in its original order. Example: existing [x] with [a, b] added gives [b,
     * x] and then [a, b, x]; the returned list is [a, b].
     */
    private List<CollectionElement> addElementsToFront (List<CollectionElement> elements)
    {
        List<CollectionElement> filteredElements = new ArrayList<CollectionElement>();
        
        // iterate that way to keep order of elements
        for (int i = elements.size() - 1; i >= 0 ; i--)
        {
            CollectionElement element = elements.get(i);
            String entityId = element.getContentElement().getEntityId();
            if ( _visibilityMap == null || !_visibilityMap.containsKey(entityId) || _visibilityMap.get(entityId) )        // only add if visible
            {
                filteredElements.add(0, element);
                _filteredElements.add(0, element);
                if (element.isViewable())
                {
                    _filteredViewableElements.add(0, element);
                }
            }
        }
        
        return filteredElements;
    }

    private List<CollectionElement> addElementsToBack (List<CollectionElement> elements)
    {
        List<CollectionElement> filteredElements = new ArrayList<CollectionElement>();
        
        // iterate that way to keep order of elements
        for (CollectionElement element : elements)
        {
            String entityId = element.getContentElement().getEntityId();
            // Applies the same visibility rule as the front path; elements are appended in batch
            // order.
            if ( _visibilityMap == null || !_visibilityMap.containsKey(entityId) || (_visibilityMap.containsKey(entityId) && _visibilityMap.get(entityId)) )        // only add if visible
            {
                filteredElements.add(element);
                _filteredElements.add(element);
                if (element.isViewable())
                {
                    _filteredViewableElements.add(element);
                }
            }
        }
        
        return filteredElements;
    }

    @Override
    public boolean isEmpty()
    {
        return _unfilteredChunk.isEmpty();
    }
    
    @Override
    public boolean isComplete()
    {
        return _unfilteredChunk.isComplete();
    }

    @Override
    public int totalSize()
    {
        // filter chunk if necessary
        filterChunk();
        
        // Once the wrapped chunk is complete no more elements arrive, so the filtered count is
        // final.
        if (isComplete())
        {
            synchronized (_filteredElements)
            {
                return _filteredElements.size();
            }
        }
        
        // chunk is not complete, so cannot predict final filtered size
        // -- just return raw size
        return _unfilteredChunk.totalSize();
    }

    @Override
    public int pageSize()
    {
        return _unfilteredChunk.pageSize();
    }

    /**
     * Counts only visible elements loaded so far, unlike totalSize, which may report the raw size.
     */
    @Override
    public int currentSize()
    {
        // filter chunk if necessary
        filterChunk();
        
        // return filtered size
        synchronized (_filteredElements)
        {
            return _filteredElements.size();
        }
    }

    @Override
    public int currentViewableSize()
    {
        // filter chunk if necessary
        filterChunk();

        // return filtered size
        synchronized (_filteredViewableElements)
        {
            return _filteredViewableElements.size();
        }
    }

    /**
     * Elements loaded by this call reach the filtered lists through the added-signal handler, not
     * here.
     */
    @Override
    public void loadMore(ModificationKey key, LoadMoreOption option) throws DistributionException
    {
        // just pass through
        _unfilteredChunk.loadMore(key, option);
    }

    @Override
    public int getId()
    {
        return _unfilteredChunk.getId();
    }

    /**
     * An index outside the viewable list makes LinkedList.get throw IndexOutOfBoundsException; the
     * lookup walks the list, so it takes time linear in the index.
     */
    @Override
    public CollectionElement getViewableElement(int index)
    {
        // filter chunk if necessary
        filterChunk();
        
        synchronized (_filteredViewableElements)
        {
            return _filteredViewableElements.get(index);
        }
    }

    @Override
    public LinkedList<CollectionElement> getElements()
    {
        // filter chunk if necessary
        filterChunk();
        
        synchronized (_filteredElements)
        {
            // Returns a copy made under the lock, so callers can iterate without the lock and
            // later additions do not change what they hold.
            return new LinkedList<CollectionElement>(_filteredElements);
        }
    }

    @Override
    public List<CollectionElement> getElementsClone()
    {
        // getElements already builds a fresh list on each call.
        return getElements();
    }

    @Override
    public LinkedList<CollectionElement> getViewableElements()
    {
        // filter chunk if necessary
        filterChunk();
        
        synchronized (_filteredViewableElements)
        {
            return new LinkedList<CollectionElement>(_filteredViewableElements);
        }
    }

    @Override
    public Signal<ChunkElementsAddedData> getElementsAddedSignal()
    {
        // Filtering is not triggered here, so subscribers get no dispatches until an accessor has
        // run the initial pass.
        return _elementsAddedSignal;
    }

    @Override
    public String getPrevPage()
    {
        return _unfilteredChunk.getPrevPage();
    }

    @Override
    public String getNextPage()
    {
        return _unfilteredChunk.getNextPage();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation()
    {
        return _unfilteredChunk.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation)
    {
        _unfilteredChunk.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation)
    {
        _unfilteredChunk.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key)
    {
        return _unfilteredChunk.validateKey(key);
    }
    
    @Override
    public String toString()
    {
        return "["+getClass().getSimpleName()+":"+hashCode()+", unfilteredChunk=" + _unfilteredChunk + "]";
    }
}
