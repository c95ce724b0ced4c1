/*
 * ArrayList that reports changes through signals. Additions go to _addSignal and removals to
 * _removeSignal, each as a list of the affected elements. The signals are dispatched
 * synchronously, after the underlying list has already changed.
 */
package com.cytaza.android2.signal.collection;

import com.cytaza.android2.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {

    private static final long serialVersionUID = 4281171889657403472L;

    @Inject
    static SignalFactory _signalFactory;

    /**
     * These initializers run for each instance and read the static factory, so building a list
     * before static injection throws a NullPointerException.
     */
    protected final SignalFactory.SignalImpl<List<E>> _addSignal = _signalFactory.createSignal();

    protected final SignalFactory.SignalImpl<List<E>> _removeSignal = _signalFactory.createSignal();

    protected final SignalFactory.SignalImpl<List<E>> _reorderSignal = _signalFactory.createSignal();

    @Override
    public boolean add(E e) {
        boolean modified = super.add(e);
        // ArrayList.add always returns true, so every add is signalled.
        if (modified) {
            List<E> addedList = new ArrayList<E>();
            addedList.add(e);
            _addSignal.dispatch(addedList);
        }
        return modified;
    }

    @Override
    public void add(int index, E element) {
        // An invalid index throws here, before any signal is sent.
        super.add(index, element);
        List<E> addedList = new ArrayList<E>();
        addedList.add(element);
        _addSignal.dispatch(addedList);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean modified = super.addAll(c);
        // An empty collection leaves the list unchanged, so nothing is dispatched. Otherwise
        // listeners get a copy of c, not c itself.
        if (modified) {
            _addSignal.dispatch(new ArrayList<E>(c));
        }
        return modified;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean modified = super.addAll(index, c);
        if (modified) {
            _addSignal.dispatch(new ArrayList<E>(c));
        }
        return modified;
    }

    @Override
    public void clear() {
        if (!isEmpty()) {
            // The copy is taken before clearing, because afterwards the elements are gone.
            List<E> removes = new ArrayList<E>(this);
            super.clear();
            _removeSignal.dispatch(removes);
        }
    }

    @Override
    public E remove(int index) {
        List<E> removedList = new ArrayList<E>();
        E element = super.remove(index);
        // A stored null element is removed but not signalled.
        if (element != null) {
            removedList.add(element);
            _removeSignal.dispatch(removedList);
        }
        return element;
    }

    @Override
    public boolean remove(Object o) {
        boolean modified = super.remove(o);
        if (modified) {
            List<E> removedList = new ArrayList<E>();
            // The argument is reported, and it may be an equal but different instance from the
            // stored element.
            removedList.add((E) o);
            _removeSignal.dispatch(removedList);
        }
        return modified;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Matches are gathered before removal, once per occurrence. For [a, b, a] and c = {a},
        // listeners receive [a, a].
        List<E> removedList = new ArrayList<E>();
        for (E e : this) {
            if (c.contains(e)) {
                removedList.add(e);
            }
        }
        boolean modified = super.removeAll(c);
        if (modified) {
            _removeSignal.dispatch(removedList);
        }
        return modified;
    }

}
