package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * A list of paged chunks that reports additions, removals and merges through its signals.
 */
public interface IChunkList
{
    /**
     * Gets the leading chunk.
     * 
     * @return The leading chunk
     */
    ISignalingPagedChunk getLeadingChunk();
    
    /**
     * Returns the chunk reached for the given target. It is declared to throw Throwable, so
     * callers must catch or propagate any failure, Errors included.
     */
    ISignalingPagedChunk loadAt(final LoadAtTarget target) throws Throwable;
    
    /**
     * Gets the collection of individual chunks
     * 
     * @return The collection of chunks
     */
    List<ISignalingPagedChunk> getChunks();
    
    /**
     * Gets the signal that dispatches <code>ISignalingPagedChunk</code> when it is added to the collection of chunks
     * 
     * @return The 'chunk added' signal
     */
    Signal<ISignalingPagedChunk> getChunkAddedSignal();
    
    /**
     * Gets the signal that dispatches <code>ISignalingPagedChunk</code> when it is removed from the collection of chunks
     * 
     * @return The 'chunk removed' signal
     */
    Signal<ISignalingPagedChunk> getChunkRemovedSignal();
    
    /**
     * Gets the signal that dispatches when chunks are merged together
     * 
     * @return The 'chunk merged' signal.
     * <code>previousValue</code>: the chunk list as it was prior to merging
     * <code>currentValue</code>: the chunk list after the chunks were merged
     */
    Signal<PropertyChange<IChunkList>> getChunkMergedSignal();

    /**
     * If the specified <code>ISignalingPagedChunk</code> overlaps an existing chunk, it should be merged into the existing chunk
     * 
     * @param chunk The <code>ISignalingPagedChunk</code> to merge into the list
     * @param option Load more option enum to determine how the two chunks should be merged
     */
    void mergeChunkIfOverlapped(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option);
}
