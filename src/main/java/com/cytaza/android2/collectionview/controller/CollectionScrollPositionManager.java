package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.IChunkList;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to a CollectionElement, manages a CollectionScrollPosition, and listens
 * to the chunk scroll position for changes.
 */
public class CollectionScrollPositionManager {

	/**
	 * Read and replaced under this instance's monitor in most paths; signals are dispatched after
	 * the lock is released.
	 */
	private CollectionScrollPosition _scrollPosition = null;

    private final CollectionElement _collectionElement;
	private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;
    private final ScrollPositionManagerMode _managerMode;

	/**
	 * On a chunk merge, moves the page-added listener onto the merged chunk. It then re-anchors
	 * the position on the new chunk's viewable elements.
	 */
	private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(final PropertyChange<IChunkList> chunkChange) {
            final ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)chunkChange.getOldValue();
            final ISignalingPagedChunk newChunk = (ISignalingPagedChunk)chunkChange.getNewValue();

            CollectionScrollPosition oldScrollPosition = null;
            boolean scrollPositionChanged = false;

            synchronized (CollectionScrollPositionManager.this) {
                oldScrollPosition = _scrollPosition;

                // Move the listener only when the position sits on the replaced chunk, so it is
                // never attached twice or left on a chunk the position no longer uses.
                if (oldScrollPosition.getChunk() == oldChunk && oldScrollPosition.getChunk() != newChunk) {
                    oldScrollPosition.getChunk().getPageAddedSignal().remove(_pageAddedHandler);
                    newChunk.getPageAddedSignal().add(_pageAddedHandler);
                }

                // if the scroll position refers to the old or the new chunk, then adjust the left,
                // center, and right based on the new viewable element list.
                if (oldScrollPosition.getChunk() == oldChunk || oldScrollPosition.getChunk() == newChunk) {
                    // A copy is passed, so later growth of the chunk does not alter the list the
                    // position holds.
                    _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(oldScrollPosition, newChunk, new ArrayList<CollectionElement>(newChunk.getViewableElements()));
                    scrollPositionChanged = true;
                }
            }

            // Dispatched outside the lock, so listeners may call back into this manager.
            if (scrollPositionChanged) {
                // dispatch the scroll position change
                DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Chunks merged. Updating scroll position from %s <<< TO >>> %s.", oldScrollPosition, _scrollPosition);
                _scrollChangedSignal.dispatch(
                        new PropertyChange<CollectionScrollPositionManager>(
                                CollectionScrollPositionManager.this, 
                                "scrollPosition", 
                                oldScrollPosition, 
                                _scrollPosition,
                                new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)
                        )
                );
            }
        }
    };

    /**
     * When the chunk gains a page, recompute the focused element's indexes within the enlarged
     * viewable list.
     */
    private final Signal.Handler<List<CollectionElement>> _pageAddedHandler = new Signal.Handler<List<CollectionElement>>() {
        @Override
        public void onDispatch(final List<CollectionElement> dispatchData) {
            CollectionScrollPosition oldScrollPosition = null;

            synchronized(CollectionScrollPositionManager.this) {
                oldScrollPosition = _scrollPosition;
                _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(
                        oldScrollPosition,
                        oldScrollPosition.getChunk(),
                        new ArrayList<CollectionElement>(oldScrollPosition.getChunk().getViewableElements())
                );
            }

            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Paged added. Updating scroll position from %s <<< TO >>> %s.", oldScrollPosition, _scrollPosition);
            _scrollChangedSignal.dispatch(
                    new PropertyChange<CollectionScrollPositionManager>(
                            CollectionScrollPositionManager.this,
                            "scrollPosition",
                            oldScrollPosition,
                            _scrollPosition,
                            new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)
                    )
            );
        }
    };

	/**
	 * Registered only in PINNING mode; mirrors scrollPosition changes made on the collection
	 * element into this manager.
	 */
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<CollectionElement>> elementChanges) {
            for (PropertyChange<CollectionElement> change : elementChanges) {
                // Other property changes on the element are ignored.
                if (!"scrollPosition".equals(change.getPropertyName())) {
                    continue;
                }
                final CollectionScrollPosition newScrollPosition = (CollectionScrollPosition)change.getNewValue();
                // a reset (null) position, or no viewable elements attached to the new one yet
                if (newScrollPosition == null || newScrollPosition.getViewableElements() == null) {
                    // Returns rather than continuing, so any later changes in the same list are
                    // not processed.
                    return;
                }

                CollectionScrollPosition oldScrollPosition = null;

                synchronized (CollectionScrollPositionManager.this) {
                    oldScrollPosition = _scrollPosition;
                    // Taken as-is, without re-anchoring against the current chunk.
                    _scrollPosition = newScrollPosition;
                }

                _scrollChangedSignal.dispatch(
                        new PropertyChange<CollectionScrollPositionManager>(
                                CollectionScrollPositionManager.this,
                                "scrollPosition",
                                oldScrollPosition,
                                newScrollPosition,
                                new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false))
                );
            }
        }
    };

    /*
     * Restores the scroll position from the focus entity name stored on the collection element,
     * falling back to the beginning of the leading chunk when it cannot be found.
     */
    public CollectionScrollPositionManager(final CollectionElement collectionElement, 
            final Collection collection, final ScrollPositionManagerMode scrollPositionMode,
    		final SignalFactory signalFactory, final boolean isExecutingOpenTo) {

		_collectionElement = collectionElement;
        _managerMode = scrollPositionMode;
		_scrollChangedSignal = signalFactory.createSignal();

		IChunkList chunkList = collection.getChunks();
		// Removed again in onDestroy.
		chunkList.getChunkMergedSignal().add(_chunkMergedHandler);

		ISignalingPagedChunk chunk = null;
		ArrayList<CollectionElement> elements = null;
		int pos = 0;
        String focusEntityName = null; 

        if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition) {
            CollectionScrollPosition scrollPosition = (CollectionScrollPosition)_collectionElement.getScrollPosition();
            focusEntityName = scrollPosition.getFocusEntityName();
        }

        // In COLLECTION_FRAGMENT mode, a RESET reading position or an element with no collection
        // clears the stored position of every child element in all chunks.
        if (_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT &&
                (Collection.ReadingPosition.RESET.equals(collection.getReadingPosition()) ||
                        _collectionElement.getCollection() == null)) {
            // need to reset the scroll position on any left over chunks.
            for (ISignalingPagedChunk c : chunkList.getChunks()) {
                for (CollectionElement element : c.getElementsClone()) {
                    element.setScrollPosition(null, new NavigationController.ScrollDescriptor(this, false), false);
                }
            }
            if (!collectionElement.isTopLevelCollection() && collection != null &&
                    collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW) {
            	// openTo overrides the reset scroll position. but only if we are not executing the openTo
	            if(!isExecutingOpenTo) {
	                // With the name dropped, the search below is skipped and the position falls
	                // back to the leading chunk.
	                focusEntityName = null;
	            }
            }
        }
        
        // Chunks are searched in order; the first element whose name matches fixes both chunk and
        // pos.
        if (focusEntityName != null) {
            chunkLoop:
            for (final ISignalingPagedChunk viewableChunk : chunkList.getChunks()) {
                final ArrayList<CollectionElement> viewableChunkElements = new ArrayList<CollectionElement>(viewableChunk.getViewableElements());

                // pos doubles as the loop index, so after the labelled break it holds the matching
                // index. When nothing matches it is reset to 0 below.
                for (pos = 0; pos < viewableChunkElements.size(); pos++) {
                    final CollectionElement elem = viewableChunkElements.get(pos);
                    final ContentElement<?> contentElement = elem.getContentElement();

                    if (focusEntityName.equals(contentElement.getName())) {
                        chunk = viewableChunk;
                        elements = viewableChunkElements;
                        break chunkLoop;
                    }
                }
            }
        }

        // if we didn't find a chunk, then set the scroll position back to the beginning.
        if (chunk == null) {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s", focusEntityName, collection.getId());
            pos = 0;
            // Fallback to index 0 of the leading chunk. The focus name becomes that chunk's first
            // viewable element's name. If the chunk has no viewable elements, the name stays as it
            // was, possibly null or an unmatched name.
            chunk = collection.getLeadingChunk();
            elements = new ArrayList<CollectionElement>(chunk.getViewableElements());
            if (chunk.currentViewableSize() > 0) {
                CollectionElement element = chunk.getViewableElement(0);
                focusEntityName = element.getContentElement().getName();
            }
        }

        // Removed in onDestroy through the chunk of the current position.
        chunk.getPageAddedSignal().add(_pageAddedHandler);

        // All three indexes start equal: a one-item window at pos.
        int left = pos;
        int center = pos;
        int right = pos;

		_scrollPosition = new CollectionScrollPosition(left, center, right, focusEntityName, chunk, elements);

        // The chunk may have gained viewable elements since the copy was taken.
        // Need to force the scroll position to update.
        int chunkSize = chunk.getViewableElements().size();
        // Compared against the snapshot taken above; re-anchoring uses a fresh copy so the focus
        // name stays on its element.
        if (chunkSize > elements.size()) {
            _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(
                    _scrollPosition,
                    chunk,
                    new ArrayList<CollectionElement>(chunk.getViewableElements())
            );
        }

        // setScrollPosition() throws an exception when in pinning mode. This forces us to implement the
        // _scrollPositionChangeHandler when in pinning mode.
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            // In PINNING mode positions only flow in from the element's changed signal and are
            // never written back to it.
            _collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
        } else {
    		// Other modes write the initial position back to the element and persist it in the
    		// background.
    		_collectionElement.setScrollPosition(_scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
    		_collectionElement.backgroundPersist();
        }
	}

	/**
	 * Throws in PINNING mode. A position built on a different viewable list is re-anchored by
	 * focus name onto the current list before comparing.
	 */
	public void setScrollPosition(CollectionScrollPosition newScrollPosition, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        CollectionScrollPosition oldScrollPosition = null;
		boolean scrollPositionChanged = false;
        synchronized (this) {
            oldScrollPosition = _scrollPosition;
            // Reference comparison: another list instance, even one with equal contents, triggers
            // re-anchoring.
            if (oldScrollPosition.getViewableElements() != newScrollPosition.getViewableElements()) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
                newScrollPosition = getUpdatedScrollPositionWithFocusEntityName(
                        newScrollPosition,
                        oldScrollPosition.getChunk(),
                        oldScrollPosition.getViewableElements()
                );
            }

            // Positions may differ while the left/center/right window is the same. The stored
            // position is then replaced without notifying anyone unless forceSignalDispatch is
            // set.
            if (!oldScrollPosition.equals(newScrollPosition)) {
            	// only indicate that the scroll position changed if the indexes changed.
	            if (!oldScrollPosition.equalsIntervalIndexWindow(newScrollPosition)) {
		            scrollPositionChanged = true;
	            }

                _scrollPosition = newScrollPosition;
            }
        }

		if (scrollPositionChanged || forceSignalDispatch) {
			// The element receives a null descriptor; the caller's descriptor goes only to this
			// manager's listeners.
			_collectionElement.setScrollPosition(newScrollPosition, null, forceSignalDispatch);

			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(
                    this,
                    "scrollPosition",
					oldScrollPosition,
                    _scrollPosition,
                    descriptor
            ));
		}
	}

	public synchronized CollectionScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	/**
	 * Moves a one-item window onto the named element. An unknown name only logs a warning and
	 * leaves everything unchanged.
	 */
	public void setScrollPosition(String elementName, NavigationController.ScrollDescriptor descriptor) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        CollectionScrollPosition oldScrollPosition = null;
		CollectionScrollPosition newScrollPosition = null;
		
		synchronized (this) {
			oldScrollPosition = _scrollPosition;
            // see if the element name exists in the chunk
            int index = oldScrollPosition.getViewablePosition(elementName);
            if (index == -1) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", elementName);
                return;
            }

            // Left, center and right all collapse onto the found index.
            _scrollPosition = new CollectionScrollPosition(index, index, index, elementName, oldScrollPosition.getChunk(), oldScrollPosition.getViewableElements());
			newScrollPosition = _scrollPosition;
		}
		
		// Always true here, because a new position object was just created; the not-found case
		// already returned.
		if (oldScrollPosition != newScrollPosition) {
			_collectionElement.setScrollPosition(newScrollPosition, null, false);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(
					this, 
					"scrollPosition", 
					oldScrollPosition,
					newScrollPosition,
					descriptor));
		}
	}

    /**
     * Attempts to set a new scroll position given an input of a CollectionElement. Scrolls to the element
     * by element name; if the element has no name, then scrolls by its index in the current chunk.
     *
     * @param element      The CollectionElement to use to update the chunk position. Will be matched up using elementName
     *                     or index.
     * @param descriptor   The scroll descriptor to dispatch to all listeners.
     * @param forceRefresh Whether or not to force the change signal to be dispatched.
     */
	public void setScrollPosition(CollectionElement element, NavigationController.ScrollDescriptor descriptor, boolean forceRefresh) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        // scrolling using the elementName is preferred, so try that one first.
        String focusEntityName = element.getContentElement().getName();

        // Without a name, the element's index is applied directly to the current viewable list
        // with no focus name. Any later re-anchoring therefore resets it to 0.
        if (focusEntityName == null) {
            // no element name, use the index instead
            int indexInParent = element.getIndex();
            CollectionScrollPosition newScrollPosition;

            synchronized (this) {
                CollectionScrollPosition currentScrollPosition = _scrollPosition;
                newScrollPosition = new CollectionScrollPosition(
                        indexInParent,
                        indexInParent,
                        indexInParent,
                        null,
                        currentScrollPosition.getChunk(),
                        currentScrollPosition.getViewableElements()
                );
            }

            setScrollPosition(newScrollPosition, descriptor, forceRefresh);
        } else {
            // scroll using the element name
            setScrollPosition(focusEntityName, descriptor);
        }
	}

	/**
	 * Fires when the position changes meaning the index's referring to what is in the viewable list
	 * change. This will not send an update if the elements referred to in the viewable list change.
	 */
	public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal() {
		return _scrollChangedSignal;
	}

    /**
     * Re-anchors a position onto newViewableElements by its focus entity name. If there is no
     * name, or the name is not found, the result is index 0 with no name.
     */
    protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(
            final CollectionScrollPosition scrollPosition,
            final ISignalingPagedChunk chunk,
            final List<CollectionElement> newViewableElements) {

        final String focusEntityName = scrollPosition.getFocusEntityName();
        final CollectionScrollPosition result;

        if (focusEntityName == null) {
            // we do not have a named position, so reset it.
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. Resetting scroll position.");
            result = new CollectionScrollPosition(0, 0, 0, null, chunk, newViewableElements);
        } else {
            // we have a content id we can use to reposition the index.. Need to update the left, center, right

            final int leftItem = scrollPosition.getLeftIndex();
            final int centerItem = scrollPosition.getFocusIndex();
            final int rightItem = scrollPosition.getRightIndex();

            int viewablePosition = getViewablePosition(focusEntityName, newViewableElements);

            // can use this new viewable position to figure out the left, center, and right positions
            if (viewablePosition >= 0 && viewablePosition < newViewableElements.size()) {
                // Window widths are kept. Example: left 3, center 5, right 6 with the focus now at
                // 10 gives leftDelta 2 and rightDelta 1, so newLeft 8, newCenter 10, newRight 11.
                final int leftDelta = centerItem - leftItem;
                final int rightDelta = rightItem - centerItem;

                viewablePosition -= leftDelta;
                int newLeft = viewablePosition;
                viewablePosition += leftDelta;

                int newCenter = viewablePosition;
                viewablePosition += rightDelta;

                int newRight = viewablePosition;

                result = new CollectionScrollPosition(newLeft, newRight, newCenter, scrollPosition.getFocusEntityName(), chunk, newViewableElements);
            } else {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
                int pos = 0;
                result = new CollectionScrollPosition(pos, pos, pos, null, chunk, newViewableElements);
            }
        }
        
        return result;
    }

    /**
     * Returns the index of the first element whose content name equals focusEntityName, or -1 if
     * there is none. Content elements without a name never match.
     */
    protected int getViewablePosition(final String focusEntityName, final List<CollectionElement> newViewableElements) {
        int pos = 0;
        int viewablePosition = -1;

        for (final CollectionElement element : newViewableElements) {
            final ContentElement<?> contentElement = element.getContentElement();

            if (contentElement.getName() != null && contentElement.getName().equals(focusEntityName)) {
                viewablePosition = pos;
                break;
            }

            pos++;
        }
        
        return viewablePosition;
    }

    /**
     * Unsubscribes the merge listener from the collection's chunk list and the page-added listener
     * from the chunk the position currently uses, which is where merges moved it.
     */
    public synchronized void onDestroy() {
        // The element's content must be a Collection; any other type throws ClassCastException.
        Collection c = (Collection)_collectionElement.getContentElement();
        c.getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
        _scrollPosition.getChunk().getPageAddedSignal().remove(_pageAddedHandler);
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            _collectionElement.getChangedSignal().remove(_scrollPositionChangeHandler);
        }
    }

    public enum ScrollPositionManagerMode {
        COLLECTION_FRAGMENT, // resets the scroll position of children CollectionElement's and sets this position's scroll position
        PINNING // listens to changes in the passed CollectionElement's changeSignal and sets this position's scroll position
    }
}
