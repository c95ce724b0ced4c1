/*
 * ConcurrentHashMap that signals added values on put and putAll, and removed values on remove and
 * clear. The values are always passed to listeners as lists.
 */
package com.cytaza.android2.signal.collection;

import com.cytaza.android2.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 6199928296346095212L;

    @Inject
    static SignalFactory _signalFactory;

    /**
     * Initialized for each instance from the static factory, which must be injected before any map
     * is built.
     */
    protected final SignalFactory.SignalImpl<List<V>> _addSignal = _signalFactory.createSignal();

    protected final SignalFactory.SignalImpl<List<V>> _removeSignal = _signalFactory.createSignal();

    @Override
    public void clear() {
        List<V> removes = new ArrayList<V>(this.values());
        super.clear();
        if (!removes.isEmpty()) {
            _removeSignal.dispatch(removes);
        }
    }

    @Override
    public Map<K, V> clone() {
        return new HashMap<K, V>(this);
    }

    @Override
    public V put(K key, V value) {
        // Replacing a key still signals the new value as added, and the old value is not reported
        // as removed.
        V retPut = super.put(key, value);
        List<V> added = new ArrayList<V>();
        added.add(value);
        _addSignal.dispatch(added);
        return retPut;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for (java.util.Map.Entry<? extends K, ? extends V> putEntry : m.entrySet()) {
            // super.put bypasses the overridden put, so the batch yields one dispatch instead of
            // one per entry.
            super.put(putEntry.getKey(), putEntry.getValue());
        }
        if (!m.isEmpty()) {
            _addSignal.dispatch(new ArrayList<V>(m.values()));
        }
        return;
    }

    @Override
    public V remove(Object key) {
        V retRemove = super.remove(key);
        // ConcurrentHashMap stores no null values, so null means the key was absent and nothing is
        // signalled.
        if (retRemove != null) {
            List<V> removed = new ArrayList<V>();
            removed.add(retRemove);
            _removeSignal.dispatch(removed);
        }
        return retRemove;
    }

}
