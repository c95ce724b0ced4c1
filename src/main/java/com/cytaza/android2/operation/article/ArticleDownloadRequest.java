/*
 * Holds what describes one queued article or tile download: its task type, the collection element
 * and article, an optional tile, and the operation that does the work. viewableIndex is the only
 * field that can be reassigned, and it is volatile so a write made on one thread is seen by other
 * threads. The state-changed handler can be set at most once.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.signal.Signal;

import java.util.TreeMap;

class ArticleDownloadRequest
{
	public final ArticleDownloadFutureTask.DownloadTaskType type;
	public final CollectionElement collectionElement;
	public final Article article;
	public volatile int viewableIndex;
	public final Tile tile;
	/**
	 * Child tasks keyed by integer and kept in ascending key order by the TreeMap, which does no
	 * locking of its own.
	 */
	public final TreeMap<Integer, ArticleDownloadFutureTask> subtree = new TreeMap<Integer, ArticleDownloadFutureTask>();
	public final Operation<OperationProgress> operation;
	private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

	public ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType type, CollectionElement collectionElement, Article article, int viewableIndex, Tile tile, Operation<OperationProgress> operation)
	{
		this.type = type;
		this.collectionElement = collectionElement;
		this.article = article;
		this.viewableIndex = viewableIndex;
		this.tile = tile;
		this.operation = operation;
	}

	public void setStateChangedHandler(Signal.Handler<Operation<OperationProgress>> stateChangedHandler)
	{
		// A second call throws even when it passes the same handler; passing null leaves the field
		// unset, so a later call still succeeds.
		if (this.stateChangedHandler != null)
		{
			throw new IllegalStateException("Only set the state changed handler once");
		}
		this.stateChangedHandler = stateChangedHandler;
	}
}
