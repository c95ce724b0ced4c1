/*
 * Marker list type that adds nothing beyond Iterable.
 */
package com.cytaza.android2.signal.collection;

public interface SignalingList<E> extends Iterable<E> {

}
