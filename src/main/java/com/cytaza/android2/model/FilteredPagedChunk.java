/*
 * Wraps a paged chunk and shows only the elements whose content entity is not marked false in the
 * visibility map. It keeps two lists: all visible elements, and the visible ones that are
 * viewable. Both lists are built on the first query by filterChunk. Later pages come in through
 * the wrapped chunk's page-added signal; they are filtered, appended and sent out again on this
 * chunk's own signal. The id, paging, completeness, key checks and operation tracking all come
 * straight from the wrapped chunk.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.ModificationKey;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FilteredPagedChunk implements ISignalingPagedChunk {
  //local state
  private boolean _hasFiltered = false;
  /**
   * Visible elements in arrival order; code that touches this list synchronizes on the list
   * object.
   */
  private LinkedList<CollectionElement> _filteredElements = new LinkedList<CollectionElement>();
  /**
   * The subset of visible elements whose isViewable returns true; it is guarded the same way.
   */
  private LinkedList<CollectionElement> _filteredViewableElements = new LinkedList<CollectionElement>();

  //Parent
  private final ISignalingPagedChunk _unfilteredChunk;

  //Visibility Map for filtering
  private final Map<String, Boolean> _visibilityMap;

  //Signal
  private final SignalFactory.SignalImpl<List<CollectionElement>> _pageAddedSignal;

  public FilteredPagedChunk(ISignalingPagedChunk chunk,
                            Map<String, Boolean> visibilityMap,
                            SignalFactory signalFactory) {
    this._unfilteredChunk = chunk;
    this._visibilityMap = visibilityMap;
    // This signal carries only the visible elements of each new page.
    this._pageAddedSignal = signalFactory.createSignal();

    //Setup our listeners
    this._unfilteredChunk.getPageAddedSignal().add(_pagedAddedHandler);
  }

  private void filterChunk() {
    //Build out list on first query
    synchronized (_filteredElements) {
      synchronized (_filteredViewableElements) {
        if (!_hasFiltered) {
          _hasFiltered = true;
          addElements(_unfilteredChunk.getElements());
        }
      }
    }
  }

  private List<CollectionElement> addElements(List<CollectionElement> elements) {
    final List<CollectionElement> filteredElements = new ArrayList<CollectionElement>();
    for (CollectionElement element : elements) {
      final String entityId = element.getContentElement().getEntityId();
      // Only an entity mapped to false is hidden; a null map or an entity missing from the map
      // keeps the element. Example: with map {a:false, b:true}, elements a, b and c leave b and c.
      if (_visibilityMap == null || !_visibilityMap.containsKey(entityId) || _visibilityMap.get(entityId)) {
        //Add normally as long as it isn't invisible
        filteredElements.add(element);
        _filteredElements.add(element);
        if (element.isViewable()) {
          _filteredViewableElements.add(element);
        }
      }
    }
    // Returns only this batch's visible elements, so the handler can send out just the new ones.
    return filteredElements;
  }

  @Override
  public boolean isEmpty() {
    return _unfilteredChunk.isEmpty();
  }

  @Override
  public boolean isComplete() {
    return _unfilteredChunk.isComplete();
  }

  @Override
  public int totalSize() {
    filterChunk();
    // Once the wrapped chunk is complete, the filtered count is exact. Before that, the wrapped
    // chunk's total is returned, which still counts hidden elements. Example: 10 elements with 3
    // hidden give 7 when complete and 10 before.
    if (isComplete()) {
      synchronized (_filteredElements) {
        return _filteredElements.size();
      }
    }
    return _unfilteredChunk.totalSize();
  }

  @Override
  public int pageSize() {
    // Page size is the wrapped chunk's, counted before filtering.
    return _unfilteredChunk.pageSize();
  }

  @Override
  public int currentSize() {
    filterChunk();
    synchronized (_filteredElements) {
      return _filteredElements.size();
    }
  }

  @Override
  public int currentViewableSize() {
    filterChunk();
    synchronized (_filteredViewableElements) {
      return _filteredViewableElements.size();
    }
  }

  @Override
  public void loadMore(ModificationKey key, LoadMoreOption typeFlags) throws DistributionException {
    _unfilteredChunk.loadMore(key, typeFlags);
  }

  @Override
  public int getId() {
    return _unfilteredChunk.getId();
  }

  @Override
  public CollectionElement getViewableElement(int position) {
    // position indexes the filtered viewable list, not the wrapped chunk's; an out-of-range
    // position makes LinkedList.get throw.
    filterChunk();
    synchronized (_filteredViewableElements) {
      return _filteredViewableElements.get(position);
    }
  }

  @Override
  public LinkedList<CollectionElement> getElements() {
    filterChunk();
    synchronized (_filteredElements) {
      // Returns a copy, so callers can iterate while new pages are being appended.
      return new LinkedList<CollectionElement>(_filteredElements);
    }
  }

  @Override
  public List<CollectionElement> getElementsClone() {
    // getElements already returns a fresh copy.
    return this.getElements();
  }

  @Override
  public LinkedList<CollectionElement> getViewableElements() {
    filterChunk();
    synchronized (_filteredViewableElements) {
      return new LinkedList<CollectionElement>(_filteredViewableElements);
    }
  }

  @Override
  public Signal<List<CollectionElement>> getPageAddedSignal() {
    return this._pageAddedSignal;
  }

  @Override
  public String getPrevPage() {
    return _unfilteredChunk.getPrevPage();
  }

  @Override
  public Operation<?> getCurrentStateChangingOperation() {
    return _unfilteredChunk.getCurrentStateChangingOperation();
  }

  @Override
  public void registerOperation(Operation<?> operation) {
    _unfilteredChunk.registerOperation(operation);
  }

  @Override
  public void operationComplete(Operation<?> operation) {
    _unfilteredChunk.operationComplete(operation);
  }

  @Override
  public boolean validateKey(ModificationKey key) {
    return _unfilteredChunk.validateKey(key);
  }

  private Signal.Handler<List<CollectionElement>> _pagedAddedHandler = new Signal.Handler<List<CollectionElement>>() {
    @Override
    public void onDispatch(final List<CollectionElement> data) {
      synchronized (_filteredElements) {
        synchronized (_filteredViewableElements) {
          //Filter it and then dispatch the page added
          final List<CollectionElement> added = addElements(data);
          if (!_hasFiltered) {
            //Nothing is kept before the first full pass, which will pick these up
            _filteredElements.clear();
            _filteredViewableElements.clear();
          }
          // Listeners are called while both list locks are held.
          _pageAddedSignal.dispatch(added);
        }
      }
    }
  };
}
