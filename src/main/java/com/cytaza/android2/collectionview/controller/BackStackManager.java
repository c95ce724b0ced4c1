/*
 * Keeps a bounded history of visited collection elements, each with its scroll position, so that
 * navigation can return to them in last-in, first-out order. All three methods synchronize on the
 * manager, so pushes, pops and clears from different threads act on one consistent stack.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.model.ScrollPosition;
import com.cytaza.android2.model.joins.CollectionElement;

import java.util.Stack;

/**
 * A convenience class for managing the back stack.
 */
public class BackStackManager {

	private Stack<BackStackEntry> _backStacks;

	public BackStackManager() {
		_backStacks = new Stack<BackStackManager.BackStackEntry>();
	}

	public synchronized void pushToBackStack(CollectionElement collectionElement,
	                                         ScrollPosition position) {
		// trim off the bottom item if we reached more than 26 items
		if (_backStacks.size() > 26) {
			// Index 0 is the bottom, which holds the oldest entry. Because the check runs before
			// the push, the size stays at most 27: a push onto 27 entries drops one to 26, then
			// adds one back.
			_backStacks.remove(0);
		}

		BackStackEntry entry = new BackStackEntry(collectionElement, position);
		_backStacks.push(entry);
	}

	public synchronized BackStackEntry popFromBackStack() {
		// Returns null rather than throwing when the stack is empty.
		BackStackEntry entry = null;
		if (!_backStacks.empty()) {
			entry = _backStacks.pop();
		}
		return entry;
	}

	public synchronized void clear() {
		_backStacks.clear();
	}

	public static class BackStackEntry {

		private final CollectionElement _element;
		private final ScrollPosition _articlePosition;

		public BackStackEntry(CollectionElement element, ScrollPosition articlePosition) {
			super();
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
