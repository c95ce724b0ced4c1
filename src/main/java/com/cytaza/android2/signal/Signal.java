/*
 * Listener registry contract: handlers can be added permanently, added for one dispatch only, or
 * removed.
 */
package com.cytaza.android2.signal;

public interface Signal<T> {

    /** Listener interface. */
    interface Handler<T> {
        void onDispatch(T data);
    }

    void add(Handler<T> handler);

    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);

    void removeAll();

}
