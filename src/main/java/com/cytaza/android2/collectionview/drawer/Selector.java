package com.cytaza.android2.collectionview.drawer;

import com.cytaza.android2.signal.SignalFactory;

/**
 * Holds the one selected item of the drawer, compared with equals.
 */
public class Selector<T> {

    private T _selection = null;

    public Selector(SignalFactory signalFactory) {
    }

    public synchronized void setSelection(T selection) {
        _selection = selection;
    }

    public synchronized T getSelection() {
        return _selection;
    }

    public synchronized boolean isSelected(T item) {
        return _selection != null && _selection.equals(item);
    }
}
