package com.cytaza.android2.utils;

import java.util.Iterator;
import java.util.List;

/**
 * Visits the initial index range in ascending order, then steps outward from it, alternating
 * between lower and higher indices. For example, 6 items with a range of 2..3, low first, give 2,
 * 3, 1, 4, 0, 5.
 */
public class DpsIterator<T> implements Iterator<T> {
	private final int _firstInitialIndex;
	private final int _lastInitialIndex;
	private final List<T> _list;
	private int _currentIndex = 0;
	private int _backwardCounter = 0;
	private int _forwardCounter = 0;
	private int _numIterations = 0;
	private final TraversalType _traversalType;
	private final boolean _wrapsAround;

	public enum TraversalType {
		// In a list with 4 items indexed (0, 1, 2, 3), starting
		// at index 2 without wrapping, this traversal returns 2, 3, 1, 0.
		OUTWARD_HIGH_INDEX_FIRST,
		// In a list with 4 items indexed (0, 1, 2, 3), starting
		// at index 2 without wrapping, this traversal returns 2, 1, 3, 0.
		OUTWARD_LOW_INDEX_FIRST
	}

	/**
	 * Index checks apply only to non-empty lists. An empty list is accepted with any indices and
	 * has no next item.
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

		this._firstInitialIndex = firstInitialIndex;
		this._lastInitialIndex = lastInitialIndex;
		this._list = list;
		// Both counters start at the range ends and move outward from there.
		this._currentIndex = this._backwardCounter = this._firstInitialIndex;
		this._forwardCounter = this._lastInitialIndex;
		this._traversalType = traversalType;
		this._wrapsAround = wrapsAround;
	}

	public DpsIterator(List<T> list, int initialIndex, TraversalType traversalType, boolean wrapsAround) {
		this(list, initialIndex, initialIndex, traversalType, wrapsAround);
	}

	@Override
	public boolean hasNext() {
		return this._currentIndex >= 0 && this._currentIndex < this._list.size();
	}

	@Override
	public T next() {
		T next = this._list.get(this._currentIndex);

		// Inside [first, last) the index just increments. At last or outside the range, the
		// outward steps begin.
		if (this._currentIndex < this._firstInitialIndex || this._currentIndex >= this._lastInitialIndex) {
			switch (this._traversalType) {
				case OUTWARD_LOW_INDEX_FIRST:
				case OUTWARD_HIGH_INDEX_FIRST:
					// Traversal ends, with index -1, once every item outside the initial range
					// has been reached by an outward step.
					this._currentIndex = this._numIterations >= this._list.size() - (this._lastInitialIndex - this._firstInitialIndex + 1) ? -1 : this.getNextIndex();
					break;

				default:
					throw new UnsupportedOperationException("Unsupported traversal type: " + this._traversalType);
			}
		} else {
			this._currentIndex++;
		}

		return next;
	}

	private int getNextIndex() {
		// Alternate between forward and backward counters.
		int nextIndex;

		switch (this._traversalType) {
			case OUTWARD_LOW_INDEX_FIRST:
				// The parity of the iteration count chooses the side. Low-first steps backward on
				// even counts and high-first steps forward on even counts.
				nextIndex = this._numIterations++ % 2 == 0 ? --this._backwardCounter : ++this._forwardCounter;
				break;

			case OUTWARD_HIGH_INDEX_FIRST:
				nextIndex = this._numIterations++ % 2 == 0 ? ++this._forwardCounter : --this._backwardCounter;
				break;

			default:
				throw new UnsupportedOperationException("Unsupported traversal type: " + this._traversalType);
		}

		// In case one of the counters goes beyond the list bounds, swap to the other.
		if (nextIndex < 0) {
			// The backward counter can wrap around to the end of the list.
			if (this._wrapsAround) {
				// For example, -1 with 4 items becomes 3.
				nextIndex += this._list.size();
			} else {
				// Without wrapping, an exhausted side hands the step to the other side. If both
				// are exhausted, the index leaves the list and hasNext becomes false.
				nextIndex = ++this._forwardCounter;
			}
		} else if (nextIndex >= this._list.size()) {
			// The forward counter can wrap around to the beginning of the list.
			if (this._wrapsAround) {
				nextIndex %= this._list.size();
			} else {
				nextIndex = --this._backwardCounter;
			}
		}

		return nextIndex;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Remove is not implemented.");
	}

	/**
	 * Returns -1 once the iteration is exhausted.
	 */
	public int getIndexOfNextItem() {
		return this.hasNext() ? this._currentIndex : -1;
	}
}
