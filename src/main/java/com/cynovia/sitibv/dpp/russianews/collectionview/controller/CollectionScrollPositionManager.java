package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.ChunkElementsAddedData;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.IChunkList;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the scroll position for a collection.
 */
public class CollectionScrollPositionManager {

    private final CollectionElement _collectionElement;
    private final ScrollPositionManagerMode _managerMode;
    private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;
    private CollectionScrollPosition _scrollPosition = null;

    /**
     * CollectionScrollPositionManager constructor.
     *
     * @param collectionElement - The collection element to store the collection scroll
     *                          position. The CollectionScrollPositionManager will
     *                          set the scroll position based on the saved state or
     *                          the ReadingPosition property of Collection.
     * @param collection        - The collection.
     * @param managerMode       - The manager mode. Use to configure how the manager should operate.
     * @param signalFactory     - The signal factory to create the scroll changed signal.
     */
    public CollectionScrollPositionManager(CollectionElement collectionElement, Collection collection, ScrollPositionManagerMode managerMode, SignalFactory signalFactory, boolean isExecutingOpenTo) {
        _collectionElement = collectionElement;
        _managerMode = managerMode;
        _scrollChangedSignal = signalFactory.createSignal();
        IChunkList chunks = collection.getChunks();
        // Removed again in onDestroy; the manager stays subscribed to the chunk list until then.
        chunks.getChunkMergedSignal().add(_chunkMergedHandler);

        ISignalingPagedChunk chunk = null;
        List<CollectionElement> viewableElements = null;
        String elementName = null;
        int viewablePostion = 0;
        // Only a CollectionScrollPosition carries a focus name; any other saved position leaves
        // elementName null, so scrolling starts at the beginning.
        if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition) {
            elementName = ((CollectionScrollPosition) _collectionElement.getScrollPosition()).getFocusEntityName();
        }
        /* If the ReadingPosition is RESET (or the element has no collection), clear the saved scroll positions.
           Unless an OpenTo is executing, a non-top-level collection that opens to the content view then starts
           at the beginning, which is achieved by setting the element name to null.
         */
        if (_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT &&
                (Collection.ReadingPosition.RESET.equals(collection.getReadingPosition()) || _collectionElement.getCollection() == null)) {
            // Every element in every chunk loses its saved scroll position, not just this element.
            for (ISignalingPagedChunk tempChunk : chunks.getChunks()) {
                for (CollectionElement element : tempChunk.getElementsClone()) {
                    element.setScrollPosition(null, new NavigationController.ScrollDescriptor(this, false), false);
                }
            }
            // elementName is cleared only for a collection that is not top-level, opens to
            // CONTENT_VIEW, and has no OpenTo executing.
            if (!(collectionElement.isTopLevelCollection() || collection == null || collection.getOpenTo() != Collection.OpenTo.CONTENT_VIEW || isExecutingOpenTo)) {
                elementName = null;
            }
        }
        if (elementName != null) {
            //Try to find the chunk and viewable position of this content element
            for (ISignalingPagedChunk tempChunk : chunks.getChunks()) {
                // The copy becomes the position's list. setScrollPosition compares these lists by
                // identity, so keep one copy per position.
                List<CollectionElement> tempViewableElements = new ArrayList<CollectionElement>(tempChunk.getViewableElements());
                for (int i = 0; i < tempViewableElements.size(); i++) {
                    CollectionElement element = tempViewableElements.get(i);
                    // The first match in chunk order wins, and the inner break only leaves the
                    // element loop.
                    if (elementName.equals(element.getContentElement().getName())) {
                        viewablePostion = i;
                        chunk = tempChunk;
                        viewableElements = tempViewableElements;
                        break;
                    }
                }
                if (chunk != null) {
                    break;
                }
            }
        }
        //If no index is found set to the beginning of the leading chunk
        if (chunk == null) {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s", elementName, collection.getId());
            // If the saved name is not found and the leading chunk is empty, elementName keeps the
            // unmatched name.
            chunk = collection.getLeadingChunk();
            viewableElements = new ArrayList<CollectionElement>(chunk.getViewableElements());
            if (chunk.currentViewableSize() > 0) {
                elementName = chunk.getViewableElement(0).getContentElement().getName();
            }
            viewablePostion = 0;
        }
        // Attached to the chosen chunk; _chunkMergedHandler moves it when that chunk is merged.
        chunk.getElementsAddedSignal().add(_elementsAddedHandler);
        // Left, right and focus all start at the found index; a match at index 3 gives (3, 3, 3).
        _scrollPosition = new CollectionScrollPosition(viewablePostion, viewablePostion, viewablePostion, elementName, chunk, viewableElements);
        // If the chunk gained viewable elements after the copy was taken, re-anchor on the focus
        // name against a fresh copy.
        if (chunk.getViewableElements().size() > viewableElements.size()) {
            _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition, chunk, new ArrayList<CollectionElement>(chunk.getViewableElements()));
        }
        // In pinning mode, follow the scroll position of the pinned element
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            // In PINNING mode the manager only mirrors the element's changes; it never writes to
            // the element, and every setter throws.
            _collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
        } else {
            // In other modes, the initial position is written back to the element and persisted.
            _collectionElement.setScrollPosition(_scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
            _collectionElement.backgroundPersist();
        }
    }

    /**
     * Set the collection scroll position.
     *
     * @param newPosition                  - The new collection scroll position.
     * @param descriptor                   - The context for why the scroll is being set.
     * @param forceSignalDispatch          - Forces the CollectionElement instance to dispatch the change
     *                                     signal. This is useful in the case parent scroll manager's
     *                                     change signal has dispatched and registered listeners need to
     *                                     change the Collection scroll position.
     * @param allowChunkChangeOnScrollSync - As an internal API, set to true only if the change will be the result
     *                                     of a scroll sync from a parent scroll position of the instance's collection
     */
    public void setScrollPosition(CollectionScrollPosition newPosition, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch,
            boolean allowChunkChangeOnScrollSync) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        CollectionScrollPosition oldPos;
        boolean scrollChanged = false;
        synchronized (this) {
            oldPos = _scrollPosition;
            // Identity comparison: a position built on a different list copy is re-anchored by
            // focus name to the current chunk and list, unless a scroll sync allows the chunk
            // change.
            if (!allowChunkChangeOnScrollSync && oldPos.getViewableElements() != newPosition.getViewableElements()) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
                newPosition = getUpdatedScrollPositionWithFocusEntityName(newPosition, oldPos.getChunk(), oldPos.getViewableElements());
            }
            // A position equal to the current one is ignored. scrollChanged is true only when the
            // left, right or focus window differs.
            if (!oldPos.equals(newPosition) || allowChunkChangeOnScrollSync) {
                scrollChanged = !oldPos.equalsIntervalIndexWindow(newPosition);
                _scrollPosition = newPosition;
            }
        }

        // Listeners run after the synchronized block, so this manager's lock is not held during
        // dispatch.
        if (scrollChanged || forceSignalDispatch || allowChunkChangeOnScrollSync) {
            _collectionElement.setScrollPosition(newPosition, null, forceSignalDispatch);
            _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", oldPos, _scrollPosition, descriptor));
        }
    }

    /**
     * Get the scroll position
     *
     * @return CollectionScrollPosition for the collection.
     */
    public synchronized CollectionScrollPosition getScrollPosition() {
        return _scrollPosition;
    }

    /**
     * Set the collection scroll position to a particular element.
     *
     * @param elementName Name of the element to scroll to.
     * @param descriptor  - The context for why the scroll is being set.
     */
    public void setScrollPosition(String elementName, NavigationController.ScrollDescriptor descriptor) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        CollectionScrollPosition oldPos, newPos;
        synchronized (this) {
            oldPos = _scrollPosition;
            // Returns -1 when the name is not in the current viewable elements; the position is
            // then left unchanged and no signal is sent.
            int position = oldPos.getViewablePosition(elementName);
            if (position == -1) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", elementName);
                return;
            }
            _scrollPosition = new CollectionScrollPosition(position, position, position, elementName, oldPos.getChunk(), oldPos.getViewableElements());
            newPos = _scrollPosition;
        }

        if (oldPos != newPos) {
            _collectionElement.setScrollPosition(newPos, null, false);
            _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", oldPos, newPos, descriptor));
        }
    }

    /**
     * Set the collection scroll position to a particular element.
     *
     * @param element             Collection element to scroll to.
     * @param descriptor          - The context for why the scroll is being set.
     * @param forceSignalDispatch Whether to force the scroll signal to dispatch or not
     */
    public void setScrollPosition(CollectionElement element, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        String name = element.getContentElement().getName();
        // An element without a name cannot be found by name, so its index is used with a null
        // focus name; index 4 gives (4, 4, 4, null). A later re-anchor resets such a position to
        // 0.
        if (name == null) {
            CollectionScrollPosition newScrollPosition;
            int position = element.getIndex();
            synchronized (this) {
                CollectionScrollPosition oldPos = _scrollPosition;
                newScrollPosition = new CollectionScrollPosition(position, position, position, null, oldPos.getChunk(),
                        oldPos.getViewableElements());
            }
            setScrollPosition(newScrollPosition, descriptor, forceSignalDispatch, false);
            return;
        }
        setScrollPosition(name, descriptor);
    }

    /**
     * Gets the scroll position changed Signal.
     */
    public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal() {
        return _scrollChangedSignal;
    }

    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(PropertyChange<IChunkList> chunkMerged) {
            // Move the elements added handler from the merged chunk to the new chunk
            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) chunkMerged.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk) chunkMerged.getNewValue();
            synchronized (CollectionScrollPositionManager.this) {
                CollectionScrollPosition pos = _scrollPosition;
                if (pos.getChunk() == oldChunk) {
                    pos.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
                    newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                }
            }
        }
    };

    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData chunkElementsAddedData) {

            CollectionScrollPosition oldPos;
            synchronized (CollectionScrollPositionManager.this) {
                oldPos = _scrollPosition;
                // Re-anchors on the focus name against a fresh copy; the signal is dispatched even
                // when the window does not move.
                _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(oldPos, chunkElementsAddedData.chunk, new ArrayList<CollectionElement>(chunkElementsAddedData.chunk.getViewableElements()));
            }
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.", oldPos, _scrollPosition);
            _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition", oldPos, _scrollPosition, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
        }
    };

    /**
     * When in pinning mode this handler will listen for changes to the pinned element scroll position.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> propertyChanges) {
            for (PropertyChange<CollectionElement> propertyChange : propertyChanges) {
                // Other property changes of the pinned element are ignored.
                if ("scrollPosition".equals(propertyChange.getPropertyName())) {
                    CollectionScrollPosition collectionScrollPosition = (CollectionScrollPosition) propertyChange.getNewValue();
                    // Stop processing if the new position has no viewable elements.
                    if (collectionScrollPosition.getViewableElements() == null) {
                        // break ends the whole loop, so any later scroll change in the same batch
                        // is also skipped.
                        break;
                    }
                    CollectionScrollPosition oldPos;
                    synchronized (CollectionScrollPositionManager.this) {
                        oldPos = _scrollPosition;
                        _scrollPosition = collectionScrollPosition;
                    }
                    _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition",
                            oldPos, collectionScrollPosition, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
                }
            }
        }
    };

    protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(CollectionScrollPosition oldPos,
            ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
        String elementName = oldPos.getFocusEntityName();
        // Without a focus name there is nothing to re-anchor on, so the window collapses to (0, 0,
        // 0).
        if (elementName == null) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. Resetting scroll position.");
            return new CollectionScrollPosition(0, 0, 0, null, chunk, viewableElements);
        }
        //Check to see if this element id is still somewhere in the chunk
        int focus = getViewablePosition(elementName, viewableElements);
        // The focus element is no longer viewable, so the position resets to the start and drops
        // the name.
        if (focus < 0 || focus >= viewableElements.size()) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
            focus = 0;
            return new CollectionScrollPosition(0, 0, focus, null, chunk, viewableElements);
        } else {
            // The window width around the focus is kept. Old (2, 6, 4) gives a left size of 2 and
            // a right size of 2; a focus now found at 10 gives (8, 12, 10).
            int leftSize = oldPos.getFocusIndex() - oldPos.getLeftIndex();
            int rightSize = oldPos.getRightIndex() - oldPos.getFocusIndex();
            //Maintain the right and left sides
            return new CollectionScrollPosition(focus - leftSize, focus + rightSize, focus, oldPos.getFocusEntityName(), chunk, viewableElements);
        }
    }

    /**
     * Returns the index of the first element whose name matches, or -1 if none does; a match on
     * the third element returns 2.
     */
    protected int getViewablePosition(String elementName, List<CollectionElement> viewableElements) {
        int result = 0;
        for (CollectionElement element : viewableElements) {
            if (elementName.equals(element.getContentElement().getName())) {
                return result;
            }
            result++;
        }
        return -1;
    }

    /**
     * Enumeration for the CollectionScrollPositionManager mode.
     */
    public enum ScrollPositionManagerMode {
        /**
         * The mode used to manage the scroll position for a collection shown in a fragment.
         */
        COLLECTION_FRAGMENT,

        /**
         * The mode used when the scroll position follows that of the pinned collection element.
         */
        PINNING
    }

    /**
     * Removes the handlers added in the constructor or moved by a merge. The content element must
     * be a Collection, or the cast fails.
     */
    public synchronized void onDestroy() {
        ((Collection) _collectionElement.getContentElement()).getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
        _scrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            _collectionElement.getChangedSignal().remove(_scrollPositionChangeHandler);
        }
    }
}
