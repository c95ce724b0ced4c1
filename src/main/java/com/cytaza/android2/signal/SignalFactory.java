/*
 * Creates independent signals whose handlers are held weakly. Each SignalImpl maps a handler to a
 * flag that says whether it fires only once. dispatch copies the handlers under the signal's lock
 * and drops the once-only ones. It then calls every copied handler outside the lock.
 */
package com.cytaza.android2.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

    public static class SignalImpl<T> implements Signal<T> {

        // value marks handlers that are removed after their first dispatch
        private WeakHashMap<Handler<T>, Boolean> _listeners;

        private SignalImpl() {
            // Keys are weak, so a handler referenced only here can be collected and then silently
            // stops receiving dispatches. Adding the same handler twice keeps one entry, with the
            // flag from the latest call.
            _listeners = new WeakHashMap<Handler<T>, Boolean>();
        }

        @Override
        public void add(Handler<T> handler) {
            synchronized (this) {
                _listeners.put(handler, false);
            }
        }

        @Override
        public void addOnce(Handler<T> handler) {
            synchronized (this) {
                _listeners.put(handler, true);
            }
        }

        @Override
        public void remove(Handler<T> handler) {
            synchronized (this) {
                _listeners.remove(handler);
            }
        }

        @Override
        public void removeAll() {
            synchronized (this) {
                _listeners.clear();
            }
        }

        public void dispatch(T data) {
            List<Handler<T>> listenersClone = new ArrayList<Handler<T>>();
            synchronized (this) {
                Set<Map.Entry<Handler<T>, Boolean>> entrySet = _listeners.entrySet();
                Iterator<Map.Entry<Handler<T>, Boolean>> it = entrySet.iterator();
                while (it.hasNext()) {
                    Map.Entry<Handler<T>, Boolean> entry = it.next();
                    listenersClone.add(entry.getKey());
                    if (entry.getValue()) {
                        it.remove();
                    }
                }
            }

            // Handlers run after the lock is released, so a handler may add or remove handlers
            // without a ConcurrentModificationException. A handler removed during dispatch still
            // receives this data.
            for (Handler<T> handler : listenersClone) {
                handler.onDispatch(data);
            }
        }

    }

    @Inject
    public SignalFactory() {
    }

    /**
     * Returns a new {@link SignalImpl} Instance.
     * 
     * @return the new signal
     */
    public <T> SignalImpl<T> createSignal() {
        // Each call returns a new, unshared signal.
        return new SignalImpl<T>();
    }

}
