package com.cynovia.sitibv.dpp.russianews.utils;

import java.util.Iterator;
import java.util.List;

/**
 * This class lets you iterate through a List outward from an initial index, alternating
 * between lower and higher indices depending on the type of traversal you want.
 *
 * OUTWARD (Low Index First): (index, index-1, index+1, index-2, index+2, ...)
 * OUTWARD (High Index First): (index, index+1, index-1, index+2, index-2, ...)
 * 
 * If wrapsAround is set, indices past either end of the list continue from the other end.
 * Otherwise, once one side runs out of bounds, the iteration continues in the other
 * direction only. So if the initial index is 0, indices go as 0,1,2,3,...
 */
public class DpsIterator<T> implements Iterator<T> {

	/**
	 * Types of traversal supported.
	 */
	public enum TraversalType {
		/*
		 * OUTWARD (High Index First): (index, index+1, 
		 * index-1, index+2, ...)
		 */
		OUTWARD_HIGH_INDEX_FIRST,

		/*
		 * OUTWARD (Low Index First): (index, index-1, 
		 * index+1, index-2, ...)
		 */
		OUTWARD_LOW_INDEX_FIRST
	};


	/**
	 * Must not be null. An empty list is accepted with any indices and yields nothing.
	 */
	private final List<T> _list;
	private final int _firstInitialIndex;
	private final int _lastInitialIndex;
	private int _currentIndex = 0; 
	private final TraversalType _traversalType;
	private int _backwardCounter = 0;
	private int _forwardCounter = 0;
	private final boolean _wrapsAround;
	private int _numIterations = 0;

	/**
	 * Indices are validated only for a non-empty list. They must satisfy 0 <= first <= last <
	 * size.
	 */
	private DpsIterator(List<T> list, int firstInitialIndex, int lastInitialIndex, TraversalType traversalType, boolean wrapsAround) {
		
		if (list == null) {
			throw new IllegalArgumentException("List must not be null");
		}
		
		if (!list.isEmpty()) {
			if (firstInitialIndex < 0 || firstInitialIndex >= list.size()) {
				throw new IllegalArgumentException("First index " + firstInitialIndex + " is not contained within the list size " + list.size());
			}
			if (lastInitialIndex < 0 || lastInitialIndex >= list.size()) {
				throw new IllegalArgumentException("Last index " + lastInitialIndex + " is not contained within the list size " + list.size());
			}
			if (lastInitialIndex < firstInitialIndex) {
				throw new IllegalArgumentException("Last index " + lastInitialIndex + " must be greater than or equal to first index " + firstInitialIndex);
			}
		}
		
		_firstInitialIndex = firstInitialIndex;
		_lastInitialIndex = lastInitialIndex;
		_list = list;
		// The backward counter starts at the low end of the initial span and the forward counter
		// at its high end. The outward walk grows from both edges.
		_currentIndex = _backwardCounter = _firstInitialIndex;
		_forwardCounter = _lastInitialIndex;
		_traversalType = traversalType;
		_wrapsAround = wrapsAround;
	}

	public DpsIterator(List<T> list, int initialIndex, TraversalType traversalType, boolean wrapsAround) {
		this(list, initialIndex, initialIndex, traversalType, wrapsAround);
	}

	@Override
	public boolean hasNext() {
		// An index of -1 or one at or past the end marks the iteration as finished.
		return (_currentIndex >= 0) && (_currentIndex < _list.size()); 
	}

	@Override
	public T next() {
		T next = _list.get(_currentIndex);

		// Inside the initial span the iterator steps forward one at a time without touching the
		// counters. With the public constructor first == last, so this branch never fires.
		if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
			_currentIndex++;
		} else {
			switch (_traversalType) {
			case OUTWARD_LOW_INDEX_FIRST:
			case OUTWARD_HIGH_INDEX_FIRST: 
				// Example without wrap, size 5, index 2, low first: the order is 2, 1, 3, 0, 4,
				// then index 5 ends it. The count check stops a wrapping iterator, which would
				// otherwise never run out of bounds.
				_currentIndex = (_numIterations >= _list.size() - (_lastInitialIndex - _firstInitialIndex) - 1) ? -1 : getNextIndex();
				break;
			default:
				throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
			}
		}

		return next;
	}

	/**
	 * 
	 * @return the index of item which will be returned by the next invocation of next method.
	 */
	private int getNextIndex() {
		int nextIndex;
		
		switch(_traversalType) {
		case OUTWARD_LOW_INDEX_FIRST:
			// Even-numbered steps go to the lower side and odd ones to the higher side. The count
			// increases on every call.
			nextIndex = (_numIterations++ % 2 == 0) ? --_backwardCounter : ++_forwardCounter;
			break;
		case OUTWARD_HIGH_INDEX_FIRST:
			nextIndex = (_numIterations++ % 2 == 0) ? ++_forwardCounter : --_backwardCounter;
			break;
		default:
			throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
		}

		// Without wrap, hitting one end advances the opposite counter in the same call. From then
		// on both sides' steps move the same way.
		if (nextIndex < 0) {
			if (_wrapsAround) {
				// For example, -1 with size 5 becomes 4.
				nextIndex += _list.size(); // add list size to index to get the corresponding index on the other side of the array list.
			} else {
				// If the forward side is also past the end, this index is out of range too and
				// hasNext() turns false.
				nextIndex = ++_forwardCounter; // Start going in forward direction, since we have reached out of bounds in the reverse now.
			}
		} else if (nextIndex >= _list.size()) {
			if (_wrapsAround) {
				// For example, 6 with size 5 becomes 1.
				nextIndex %= _list.size(); // Use mod as any number of iterations could be done.
			} else {
				nextIndex = --_backwardCounter; // Start going in reverse direction, since we have reached out of bounds in the forward now.
			}
		}
		return nextIndex;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Remove is not implemented.");
	}

	/**
	 * @return the index of item which will be returned by the next invocation of next method.
	 */
	public int getIndexOfNextItem() {
		// Returns -1 once the iterator is exhausted, never an out-of-range index.
		return hasNext() ? _currentIndex : -1;
	}
}
