package com.cytaza.android2.model;

import com.cytaza.android2.collectionview.controller.LoadAtTarget;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * A list of paged chunks that can load at a target and merge overlapping chunks.
 * FilteredCollectionChunks implements it by wrapping another IChunkList and reporting its merges
 * with filtered chunks.
 */
public interface IChunkList {
  /**
   * List of all the internal chunks
   * @return the chunks
   */
  public List<ISignalingPagedChunk> getChunks();

  /**
   * Get the first chunk that represents most recent content
   * @return the chunk without a previous page, or null
   */
  public ISignalingPagedChunk getLeadingChunk();

  /**
   * Find a chunk that fits the load at request
   * @param loadAtRequest - the target to load at
   * @return Relevent chunk or null
   */
  public ISignalingPagedChunk loadAt(LoadAtTarget loadAtRequest) throws Throwable;

  /**
   * Given an older chunk merge with the appropriate chunk
   * @param olderChunk - the older chunk to merge
   * @param newKey - the load option that was used to load olderChunk
   */
  public void mergeChunkIfOverlapped(ISignalingPagedChunk olderChunk, ISignalingPagedChunk.LoadMoreOption newKey);

  /**
   * @return - signal dispatched with the old and new chunk when two chunks are merged
   */
  public Signal<PropertyChange<IChunkList>> getChunkMergedSignal();
}
