package com.cytaza.android2.model;

import com.cytaza.android2.collectionview.controller.LoadAtTarget;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presents another IChunkList with every chunk wrapped in a FilteredPagedChunk that hides elements
 * the visibility map marks false. A wrapper's getId() returns its unfiltered chunk's id, so one id
 * finds both.
 */
public class FilteredCollectionChunks implements IChunkList {

  //Keep a cache of the id in the original so we can look them up
  private Map<Integer, ISignalingPagedChunk> _filteredChunkIdMap = new HashMap<Integer, ISignalingPagedChunk>();
  /**
   * Keyed by the same ids as _filteredChunkIdMap, because a wrapper shares its unfiltered chunk's
   * id.
   */
  private Map<Integer, ISignalingPagedChunk> _unfilteredChunkIdMap = new HashMap<Integer, ISignalingPagedChunk>();

  //Actual list of chunks
  private ArrayList<ISignalingPagedChunk> _filteredChunks = new ArrayList<ISignalingPagedChunk>();

  //Whether the unfiltered chunks have been wrapped yet
  private boolean _hasFiltered = false;

  //Unfiltered list these are the 'base' chunks we are using
  private final IChunkList _unfilteredList;

  //Visibility map used for filtering
  private final Map<String, Boolean> _visibilityMap;

  //Used for signals
  private final SignalFactory _signalFactory;
  /**
   * Re-dispatches merges from the unfiltered list, with the wrappers in place of the unfiltered
   * chunks.
   */
  private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;

  /**
   * For an unfiltered list of chunks and a mapping of content element entityIds to a boolean this will construct
   * compact chunk lists
   * @param chunks - The unfiltered list of chunks
   * @param visibilityMap - The map from the API of content element entityId to a boolean
   * @param signalFactory - signal factory for creating signals
   */
  public FilteredCollectionChunks(final IChunkList chunks,
                                  Map<String, Boolean> visibilityMap,
                                  SignalFactory signalFactory) {
    this._unfilteredList = chunks;
    this._visibilityMap = visibilityMap;
    this._signalFactory = signalFactory;
    this._chunkMergedSignal = this._signalFactory.createSignal();

    //Setup listeners
    _unfilteredList.getChunkMergedSignal().add(_chunkMergedHandler);
  }

  /**
   * Wraps the unfiltered chunks once, on the first internal query. Chunks that appear later come
   * in through loadAt, mergeChunkIfOverlapped or the merge handler.
   */
  private void filterChunks() {
    //Build out list on first query
    synchronized (_filteredChunks) {
      if (!_hasFiltered) {
        _hasFiltered = true;

        //Add all chunks internally
        final List<ISignalingPagedChunk> chunkList = _unfilteredList.getChunks();
        for (ISignalingPagedChunk chunk : chunkList) {
          if (!_filteredChunkIdMap.containsKey(chunk.getId())) {
            addNewChunk(chunk);
          }
        }
      }
    }
  }

  /**
   * Wrap an unfiltered chunk in a filtered chunk and register both ids.
   */
  private ISignalingPagedChunk addNewChunk(ISignalingPagedChunk chunk) {
    // Does not check for an existing entry. loadAt, mergeChunkIfOverlapped and the merge handler
    // check the id map first so that one chunk is not wrapped twice.
    synchronized (_filteredChunks) {
      //Get the new chunk
      final FilteredPagedChunk filteredChunk = new FilteredPagedChunk(chunk, _visibilityMap, _signalFactory);
      _filteredChunks.add(filteredChunk);

      //Store the ids
      _filteredChunkIdMap.put(filteredChunk.getId(), filteredChunk);
      _unfilteredChunkIdMap.put(chunk.getId(), chunk);
      return filteredChunk;
    }
  }

  /**
   * Handle a chunk being removed, probably because it was merged with another
   * @param chunk - the removed chunk
   */
  private void removeChunk(ISignalingPagedChunk chunk) {
    // Accepts either a wrapper or an unfiltered chunk, since both have the same id. A chunk never
    // wrapped here is ignored.
    if (_filteredChunkIdMap.containsKey(chunk.getId())) {
      //the chunk is in the list so remove it
      final ISignalingPagedChunk filteredChunk = _filteredChunkIdMap.get(chunk.getId());
      _filteredChunks.remove(filteredChunk);

      //Remove the IDs from the caches
      _filteredChunkIdMap.remove(chunk.getId());
      _unfilteredChunkIdMap.remove(chunk.getId());    
    }
  }

  /**
   * @return internal filtered chunks and filter them if necessary
   */
  private ArrayList<ISignalingPagedChunk> getChunksInternal() {
    filterChunks();
    return _filteredChunks;
  }

  @Override
  public List<ISignalingPagedChunk> getChunks() {
    // Returns a copy, so callers cannot change the internal list.
    return new ArrayList<ISignalingPagedChunk>(getChunksInternal());
  }

  @Override
  public ISignalingPagedChunk getLeadingChunk() {
    // Holds the list lock for the whole scan so addNewChunk cannot change the list mid-iteration.
    // Returns null when every chunk has a previous page.
    synchronized (_filteredChunks) {
      for (ISignalingPagedChunk chunk : getChunksInternal()) {
        if (chunk.getPrevPage() == null) {
          return chunk;
        }
      }
      return null;
    }
  }

  @Override
  public ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable {
    // The unfiltered list picks the chunk. The result is then swapped for its wrapper, and a chunk
    // seen for the first time is wrapped.
    final ISignalingPagedChunk chunk = _unfilteredList.loadAt(loadAtTarget);
    if (chunk == null) {
      return null;
    }
    return (_filteredChunkIdMap.containsKey(chunk.getId())
        ? _filteredChunkIdMap.get(chunk.getId())
        : addNewChunk(chunk));
  }

  @Override
  public void mergeChunkIfOverlapped(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption newKey) {
    //Handle edge case if older chunk is older than the unfiltered merges
    try {
      // Wraps the chunk first, so the merge signal this call can trigger finds a filtered version
      // of it.
      if (!_filteredChunkIdMap.containsKey(chunk.getId())) {
        addNewChunk(chunk);
      }

      //Get chunks
      final PagedChunk unfilteredChunk = PagedChunk.getDao().queryForId("" + chunk.getId());
      _unfilteredList.mergeChunkIfOverlapped(unfilteredChunk, newKey);
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Could not find unfliltered version of PagedChunk");
    }
  }

  private Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
    @Override
    public void onDispatch(final PropertyChange<IChunkList> data) {
      final ISignalingPagedChunk olderChunk = (ISignalingPagedChunk) data.getOldValue();
      final ISignalingPagedChunk newerChunk = (ISignalingPagedChunk) data.getNewValue();

      //Make sure the merged chunk is known here
      if (!_filteredChunkIdMap.containsKey(newerChunk.getId())) {
        addNewChunk(newerChunk);
      }

      //Get chunks
      final ISignalingPagedChunk filteredOlderChunk = _filteredChunkIdMap.get(olderChunk.getId());
      final ISignalingPagedChunk filteredNewerChunk = _filteredChunkIdMap.get(newerChunk.getId());
      removeChunk(olderChunk);

      //Dispatch the merge with the filtered chunks
      //noinspection unchecked
      _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(FilteredCollectionChunks.this,
          "chunkMerge", filteredOlderChunk, filteredNewerChunk, FilteredCollectionChunks.this));    }
  };

  @Override
  public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
    return this._chunkMergedSignal;
  }
}
