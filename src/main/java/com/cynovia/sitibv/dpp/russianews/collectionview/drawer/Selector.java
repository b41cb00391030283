/*
 * Holds one selected item of type T and dispatches a change signal, made by the given
 * SignalFactory, with each new selection.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.drawer;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

public class Selector<T> {

    private final SignalFactory.SignalImpl<T> _changeSignal;
    private T _selection = null;

    public Selector(SignalFactory signalFactory) {
        _changeSignal = signalFactory.createSignal();
    }

    public boolean isSelected(T item) {
        return (item != null) && item.equals(_selection);
    }

    public void setSelection(T selection) {
        // Compares by reference, so setting the same object again sends nothing; null clears the
        // selection and does dispatch.
        if (selection != _selection) {
            this._selection = selection;
            this._changeSignal.dispatch(_selection);
        }
    }

    public T getSelection() {
        return _selection;
    }
}
