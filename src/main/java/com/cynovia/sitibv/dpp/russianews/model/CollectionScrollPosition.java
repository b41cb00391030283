/*
 * Holds a scroll position in a collection view: left, right and focus indices, the focused
 * entity's name, the chunk and the visible elements. The full constructor requires a chunk and an
 * element list. The name-only constructor leaves the indices at 0 and the chunk and list null. The
 * equals method compares the three indices and the name, hashCode uses only the name, and
 * serialization keeps only the name.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import android.annotation.SuppressLint;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class CollectionScrollPosition extends ScrollPosition {
    /**
     * The writeObject method writes this number ahead of the data, and readObject reads it and
     * discards it without checking.
     */
    private static final long serialVersionUID = 304L;
    
    
    
    
    private int _focusIndex = 0;
    /**
     * Not serialized, so a deserialized instance has no chunk; the viewable element list is
     * likewise left null.
     */
    private ISignalingPagedChunk _chunk; 
    private String _focusEntityName = null;
    private List<CollectionElement> _viewableElements;
    private int _leftIndex = 0;
    private int _rightIndex = 0;

    
    public int getLeftIndex() { return _leftIndex; }
    
    public int getRightIndex() { return _rightIndex; }
    
    public int getFocusIndex() { return _focusIndex; }
    
    public String getFocusEntityName() { return _focusEntityName; }
    
    public ISignalingPagedChunk getChunk() { return _chunk; }
    
    public List<CollectionElement> getViewableElements() { return _viewableElements; }

    
    
    
    /**
     * Primary Constructor
     */
    public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName, ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
        // Both checks run before any field is assigned, so a rejected call leaves no partial
        // object in use.
        if (chunk == null) {
            throw new IllegalArgumentException("Chunk must not be null. If we don't know the full position, use the other " +
                    "constructor.");
        }

        if (viewableElements == null) {
            throw new IllegalArgumentException("Viewable elements must not be null. If we don't know the full position, use " +
                    "the other constructor.");
        }

        this._leftIndex = leftIndex;
        this._rightIndex = rightIndex;
        this._focusIndex = focusIndex;
        this._focusEntityName = focusEntityName;
        this._chunk = chunk;
        this._viewableElements = viewableElements;
    }

    
    
    /**
     * Handy constructor that creates a scroll position with a focus on the specified entity name.
     * Doesn't do anything intelligent with left and right index.
     */
    public CollectionScrollPosition(String focusEntityName) {
        // The chunk and viewable list stay null here, so getViewablePosition returns -1 for any
        // name.
        this._focusEntityName = focusEntityName;
    }
    
    /**
     * Scans the visible elements in order and returns the position of the first one whose content
     * element has this name. With elements named A, B and C, asking for "B" gives 1. A null name,
     * a null list or no match gives -1.
     */
    public int getViewablePosition(String elementName) {
        int pos = 0;

        if (elementName != null && _viewableElements != null) {
            for(CollectionElement element : _viewableElements) {
                if (elementName.equals(element.getContentElement().getName())) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        
        // The chunk and viewable elements are not compared, so positions with the same indices and
        // name are equal whatever they show.
        CollectionScrollPosition other = (o instanceof CollectionScrollPosition ? (CollectionScrollPosition)o : null);
       
        return (other != null) 
             && other._leftIndex == _leftIndex
             && other._rightIndex == _rightIndex
             && other._focusIndex == _focusIndex
             && (other._focusEntityName == _focusEntityName || (_focusEntityName != null && _focusEntityName.equals(other._focusEntityName)));
    }
    
    
     /**
     * Returns true if the left index and right intervals of the two positions are equal
     * @param o the scroll position to compare to
     * @return true if o has the same left and right indices and focus entity name, false otherwise
     */
    @Override
    public boolean equalsIntervalIndexWindow(ScrollPosition o) {
        boolean result = false;
        if (o instanceof CollectionScrollPosition) {
            CollectionScrollPosition other = (CollectionScrollPosition)o;
            
            // Unlike equals, this comparison ignores the focus index.
            result = (_leftIndex == other._leftIndex &&
                    _rightIndex == other._rightIndex &&
                    (other._focusEntityName == _focusEntityName || ( _focusEntityName != null && _focusEntityName.equals(other._focusEntityName))));
            
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Uses only the name, which equals always compares, so equal positions share a hash code,
        // and a null name gives -1.
        return _focusEntityName == null ? -1 : _focusEntityName.hashCode();
    }
    
    
    private void writeObject(ObjectOutputStream out) throws IOException  {
        // The version is written ahead of the data; currently only the focus
        // entity name gets serialized.
        out.writeLong(serialVersionUID);
        // A null name is written as an empty string, and readObject maps the empty string back to
        // null, so a real empty name also comes back as null.
        out.writeUTF(_focusEntityName == null ? "" : _focusEntityName);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The version is read only to advance the stream, and its value is ignored.
        in.readLong();
        _focusEntityName = in.readUTF();
        
        if (Strings.isNullOrEmpty(_focusEntityName)) {
            _focusEntityName = null;
        }
    }

    /**
     * The format has only %d and %s conversions, which the lint warning about the default locale
     * is silenced for.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%s: Left: %d, Right: %d, Focus: %d, Focus entity name: %s", this.getClass().getSimpleName(),
                _leftIndex, _rightIndex, _focusIndex, _focusEntityName);
    }
}
