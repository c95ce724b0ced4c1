package com.cytaza.android2.model;

import java.io.Serializable;

/**
 * Represents the scroll position inside a list view.
 *
 */
@SuppressWarnings("serial")
public abstract class ScrollPosition implements Serializable {
    /**
     * Redeclared abstract so every subclass must define equality rather than inherit Object's
     * identity check.
     */
    @Override
    public abstract boolean equals(Object o);

    /**
     * Compares the intervals of items described by two {@code ScrollPosition} objects.
     *
     * @param that The other position to compare this one to.
     * @return true if some of the indexes in the intervals described by both {@code ScrollPosition}
     * objects match.
     */
    public abstract boolean equalsIntervalIndexWindow(ScrollPosition that);
}
