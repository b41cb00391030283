package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.model.ScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

import java.util.Stack;

/**
 * BackStackManager maintains a back stack of articles and articleCollections in memory.
 * The back stack is size limited but not persisted.
 */
public class BackStackManager {
    /**
     * Every access goes through synchronized methods on this manager.
     */
    private Stack<BackStackEntry> _backStacks = new Stack<BackStackEntry>();

    /**
     * Clears the back stack.
     */
    public synchronized void clear() {
        _backStacks.clear();
    }

    /**
     * Pushes an entry onto the back stack, dropping the oldest entry when the stack is full.
     */
    public synchronized void pushToBackStack(CollectionElement collectionElement, ScrollPosition articlePosition) {
        // The stack holds at most 27 entries. At 27, index 0, the bottom and oldest entry, is
        // dropped before the push, so the size stays 27.
        if (_backStacks.size() > 26) {
            _backStacks.remove(0);
        }
        BackStackEntry backStackEntry = new BackStackEntry(collectionElement, articlePosition);
        _backStacks.push(backStackEntry);
    }

    /**
     * Pops the most recent entry from the back stack.
     *
     * @return the entry, or null if the back stack is empty
     */
    public synchronized BackStackEntry popFromBackStack() {
        if (!_backStacks.empty()) {
            return _backStacks.pop();
        } else {
            // Returns null rather than letting Stack.pop throw EmptyStackException.
            return null;
        }
    }

    /**
     * An element and its article scroll position on the back stack.
     */
    public static class BackStackEntry {
        private final CollectionElement _element;
        private final ScrollPosition _articlePosition;

        public BackStackEntry(CollectionElement element, ScrollPosition articlePosition) {
            _element = element;
            _articlePosition = articlePosition;
        }

        public CollectionElement getElement() {
            return _element;
        }

        public ScrollPosition getArticlePosition() {
            return _articlePosition;
        }
    }
}
