/*
 * Describes a chunk of collection elements loaded page by page. loadMore fetches the page chosen
 * by a LoadMoreOption under a modification key, and the elements-added signal reports what it
 * adds. Callers can read the elements as a clone or as the viewable subset, and can also read size
 * counts and the previous and next page strings.
 */
package com.cynovia.sitibv.dpp.russianews.signal.collection;

import com.cynovia.sitibv.dpp.russianews.model.ChunkElementsAddedData;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwner;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;

import java.util.LinkedList;
import java.util.List;

public interface ISignalingPagedChunk extends OperationOwner
{

    public  enum LoadMoreOption
    {
        INIT,
        PREV,
        NEXT
    }

    int getId();

    Signal<ChunkElementsAddedData> getElementsAddedSignal();

    /**
     * Declared to throw DistributionException, so every caller has to handle a failed load.
     */
    void loadMore(ModificationKey key, LoadMoreOption option) throws DistributionException;

    List<CollectionElement> getElementsClone();

    boolean isEmpty();

    boolean isComplete();

    int pageSize();

    int currentViewableSize();

    int currentSize();

    int totalSize();

    String getPrevPage();

    String getNextPage();

    CollectionElement getViewableElement(int position);
    LinkedList<CollectionElement> getElements();

    LinkedList<CollectionElement> getViewableElements();
}
