/*
 * Keeps one scheduled download per collection element and per tile, ranked by distance from the
 * scroll focus, and hands them to a scheduler that runs at most two at a time. A request creates
 * its operation at once, files it in a map and queues it. When the scheduler picks it, the
 * operation starts on the background executor and the request's future task waits for it. A
 * state-change handler drops the entry once the operation is done, and the pending-downloads flag
 * follows whether either map is non-empty. Scroll changes re-sort the queue; blockers pause the
 * scheduler and optionally the running operations.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.collectionview.controller.CollectionScrollPositionManager;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.PrioritizedTaskQueue;
import com.cytaza.android2.utils.concurrent.TaskScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Downloads the articles and tiles of one collection, a few at a time, nearest to the scroll
 * focus first. An operation is created when requested but started only when its turn comes.
 * Blockers hold back new downloads; a blocker that blocks all operations also pauses the running
 * ones.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager
{
	/**
	 * The scheduler's slot count: a third download waits in the queue until one of the two running
	 * ones ends.
	 */
	private static final int MAX_SIMULTANEOUS_DOWNLOADS = 2;

	@Inject
	OperationFactory _operationFactory;

	@Inject
	BackgroundExecutor _executor;

	private final CollectionElement _rootElement;
	private final boolean _isCachingWindow;
	private final CollectionScrollPositionManager _scrollPositionManager;
	private final PrioritizedTaskQueue<ScheduledDownload> _queue;
	private final TaskScheduler<ScheduledDownload> _scheduler;

	/**
	 * All guarded by this.
	 */
	private final Map<CollectionElement, ScheduledDownload> _articleDownloads = new HashMap<CollectionElement, ScheduledDownload>();
	private final Map<Tile, ScheduledDownload> _tileDownloads = new HashMap<Tile, ScheduledDownload>();
	private final Map<Object, Boolean> _blockers = new HashMap<Object, Boolean>();
	private boolean _destroyed = false;
	/**
	 * Volatile because getRank reads it from whichever thread polls or re-sorts the queue, while
	 * scroll handlers write it.
	 */
	private volatile int _focusIndex = 0;

	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>()
	{
		@Override
		public void onDispatch(PropertyChange<CollectionScrollPositionManager> change)
		{
			updateFocusIndex();
			// The queue's order depends on the focus, so it is rebuilt.
			synchronized (CollectionDownloadManager.this)
			{
				// The caller already holds this object's lock, as drainQueue requires.
				List<ScheduledDownload> queued = drainQueue();
				_queue.addAll(queued);
			}
		}
	};

	/**
	 * Starts the request's operation when the scheduler runs it, then resumes it and waits for it
	 * through the request's future task.
	 */
	private class ScheduledDownload implements Runnable
	{
		final ArticleDownloadFutureTask task;

		ScheduledDownload(ArticleDownloadFutureTask task)
		{
			this.task = task;
		}

		Operation<OperationProgress> getOperation()
		{
			return task.request.operation;
		}

		int getRank()
		{
			// Articles come before tiles at the same distance from the focus.
			return 2 * Math.abs(task.request.viewableIndex - _focusIndex) + (task.request.tile == null ? 0 : 1);
		}

		@Override
		public void run()
		{
			Operation<OperationProgress> operation = getOperation();
			try
			{
				// Starting happens here rather than at request time, so operations held in the
				// queue consume no executor thread.
				operation.start(_executor);
			}
			catch (Operation.DoubleStartException e)
			{
				// Only logged, because the task can still wait on an operation that some other
				// caller already started.
				DpsLog.v(DpsLogCategory.ENTITY_DOWNLOAD, "Download already started: %s", task);
			}
			task.run();
		}
	}

	public CollectionDownloadManager(CollectionElement rootElement, boolean isCachingWindow, CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory)
	{
		super(signalFactory);
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_rootElement = rootElement;
		_isCachingWindow = isCachingWindow;
		_scrollPositionManager = scrollPositionManager;
		_queue = new PrioritizedTaskQueue<ScheduledDownload>(11, new Comparator<Runnable>()
		{
			@Override
			public int compare(Runnable lhs, Runnable rhs)
			{
				// A lower rank compares first, so the entry nearest the focus sorts to the head of
				// the queue.
				return ((ScheduledDownload) lhs).getRank() - ((ScheduledDownload) rhs).getRank();
			}
		});
		_scheduler = new TaskScheduler<ScheduledDownload>(_executor, _queue, MAX_SIMULTANEOUS_DOWNLOADS);
		// Reads the focus once before any request is ranked, instead of waiting for the first
		// scroll change.
		updateFocusIndex();
		_scrollPositionManager.getPositionChangedSignal().add(_positionChangedHandler);
	}

	/**
	 * Returns the article's download bucket, or for a pinning request (isPinning) its update and
	 * download list; a second request for the same element returns the first one's operation with
	 * the new index. The pinning manager orders pinning requests by the reading position like any
	 * other.
	 */
	public Operation<OperationProgress> requestArticleDownload(Collection collection, CollectionElement collectionElement, Article article, int viewableIndex, boolean isPinning)
	{
		// A repeated request keeps the original operation; isPinning on later requests has no
		// effect on it.
		ScheduledDownload existing = updateExisting(_articleDownloads, collectionElement, viewableIndex);
		if (existing != null)
		{
			return existing.getOperation();
		}
		DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Requesting download of article %s (index %d)", article.getId(), viewableIndex);
		// A pin meets articles never opened, still shells, which the update step completes first.
		Operation<OperationProgress> operation = isPinning
				? _operationFactory.createArticleUpdateAndDownloadOperationList(collection, collectionElement, article)
				: _operationFactory.createArticleDownloadAndParseOperationBucket(article, collectionElement);
		// The tile is null here, which is how submit and onDownloadDone tell article requests from
		// tile requests.
		return submit(new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE, collectionElement, article, viewableIndex, null, operation));
	}

	public Operation<OperationProgress> requestTileDownload(CollectionElement collectionElement, Article article, int viewableIndex, Tile tile) throws IOException
	{
		ScheduledDownload existing = updateExisting(_tileDownloads, tile, viewableIndex);
		if (existing != null)
		{
			return existing.getOperation();
		}
		Operation<OperationProgress> operation = _operationFactory.createTileDownload(article, tile, null);
		return submit(new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.TILE, collectionElement, article, viewableIndex, tile, operation));
	}

	public void cancelDownloadRequest(CollectionElement collectionElement)
	{
		ScheduledDownload download;
		synchronized (this)
		{
			// Removing the entry first means onDownloadDone finds nothing to remove when the
			// cancelled operation reports that it is done.
			download = _articleDownloads.remove(collectionElement);
		}
		cancel(download);
	}

	public void cancelDownloadRequest(Tile tile)
	{
		ScheduledDownload download;
		synchronized (this)
		{
			download = _tileDownloads.remove(tile);
		}
		cancel(download);
	}

	@Override
	public void addDownloadBlocker(Object token, boolean blockAllOperations)
	{
		List<ScheduledDownload> running;
		synchronized (this)
		{
			// Putting a token again replaces its flag. The scheduler is paused for any blocker, so
			// no queued download starts while one is held.
			_blockers.put(token, blockAllOperations);
			_scheduler.pause();
			// The running tasks are copied under the lock, and their operations are paused outside
			// it, so no operation callback runs while this lock is held.
			running = blockAllOperations ? new ArrayList<ScheduledDownload>(_scheduler.getRunningTasks()) : new ArrayList<ScheduledDownload>();
		}
		for (ScheduledDownload download : running)
		{
			download.getOperation().pause();
		}
	}

	@Override
	public void removeDownloadBlocker(Object token)
	{
		List<ScheduledDownload> running;
		List<ScheduledDownload> queued = new ArrayList<ScheduledDownload>();
		synchronized (this)
		{
			if (!_blockers.containsKey(token))
			{
				return;
			}
			_blockers.remove(token);
			// Running operations resume as soon as no remaining blocker blocks everything. For
			// example, with blocker A (all operations) and blocker B (new downloads only),
			// removing A resumes the running downloads while the scheduler stays paused until B is
			// removed.
			running = _blockers.containsValue(true) ? new ArrayList<ScheduledDownload>() : new ArrayList<ScheduledDownload>(_scheduler.getRunningTasks());
			if (_blockers.isEmpty())
			{
				_scheduler.resume();
				// Only when the last blocker is gone are the queued downloads taken out, to be
				// scheduled again below outside the lock.
				queued = drainQueue();
			}
		}
		for (ScheduledDownload download : running)
		{
			download.getOperation().resume();
		}
		// The scheduler restarts only one waiting task by itself; the others are scheduled again
		// to fill every free slot.
		for (ScheduledDownload download : queued)
		{
			_scheduler.schedule(download);
		}
	}

	@Override
	public Entity getEntity()
	{
		return _rootElement.getContentElement();
	}

	/**
	 * Cancels every request and stops following the scroll position.
	 */
	public void purgeAndDestroy()
	{
		List<ScheduledDownload> downloads;
		synchronized (this)
		{
			// With this flag set, any later submit cancels its new operation instead of queuing
			// it.
			_destroyed = true;
			downloads = new ArrayList<ScheduledDownload>(_articleDownloads.values());
			downloads.addAll(_tileDownloads.values());
			_articleDownloads.clear();
			_tileDownloads.clear();
			_blockers.clear();
		}
		_scrollPositionManager.getPositionChangedSignal().remove(_positionChangedHandler);
		_scheduler.cancelAll();
		for (ScheduledDownload download : downloads)
		{
			download.getOperation().cancel();
		}
		// Both maps are empty now, so a caching window reports that nothing is pending.
		updatePendingDownloads();
	}

	private <K> ScheduledDownload updateExisting(Map<K, ScheduledDownload> downloads, K key, int viewableIndex)
	{
		synchronized (this)
		{
			ScheduledDownload existing = downloads.get(key);
			if (existing != null)
			{
				// The new index changes the entry's rank, so an entry still in the queue is
				// removed and added again to move it to its new position.
				existing.task.request.viewableIndex = viewableIndex;
				// A false result means the entry has already left the queue, for instance because
				// it is running, and it must not be queued a second time.
				if (_queue.remove(existing))
				{
					_queue.add(existing);
				}
			}
			return existing;
		}
	}

	private Operation<OperationProgress> submit(ArticleDownloadRequest request)
	{
		final ScheduledDownload download = new ScheduledDownload(ArticleDownloadFutureTask.create(request));
		Signal.Handler<Operation<OperationProgress>> stateChangedHandler = new Signal.Handler<Operation<OperationProgress>>()
		{
			@Override
			public void onDispatch(Operation<OperationProgress> operation)
			{
				if (operation.isDone())
				{
					onDownloadDone(download);
				}
			}
		};
		// The request holds the handler, since signals only hold handlers weakly.
		request.setStateChangedHandler(stateChangedHandler);

		boolean destroyed;
		synchronized (this)
		{
			// The flag is read under the same lock that purgeAndDestroy sets it under, so a
			// request is either filed before the purge and cancelled by it, or cancelled here.
			destroyed = _destroyed;
			if (!destroyed)
			{
				if (request.tile == null)
				{
					_articleDownloads.put(request.collectionElement, download);
				}
				else
				{
					_tileDownloads.put(request.tile, download);
				}
			}
		}
		if (destroyed)
		{
			// An operation that was never started ends at once when cancelled, so the caller still
			// gets an operation that is already finished.
			request.operation.cancel();
			return request.operation;
		}

		request.operation.getStateChangeSignal().add(stateChangedHandler);
		// The map entry is in place before scheduling, so a caching window reports the download as
		// pending before it can start.
		updatePendingDownloads();
		_scheduler.schedule(download);
		// The operation may have finished before the handler was added.
		stateChangedHandler.onDispatch(request.operation);
		return request.operation;
	}

	private void cancel(ScheduledDownload download)
	{
		if (download != null)
		{
			_queue.remove(download);
			_scheduler.cancel(download);
			// For a download that never started, this cancel finishes it at once, and its state
			// signal then calls onDownloadDone.
			download.getOperation().cancel();
			updatePendingDownloads();
		}
	}

	private void onDownloadDone(ScheduledDownload download)
	{
		synchronized (this)
		{
			ArticleDownloadRequest request = download.task.request;
			if (request.tile == null)
			{
				// The identity check keeps a newer request for the same element in the map when an
				// older, already replaced download reports completion.
				if (_articleDownloads.get(request.collectionElement) == download)
				{
					_articleDownloads.remove(request.collectionElement);
				}
			}
			else if (_tileDownloads.get(request.tile) == download)
			{
				_tileDownloads.remove(request.tile);
			}
			// Removing the entry from the queue keeps a download that was cancelled or finished
			// before its turn from being started by the scheduler.
			_queue.remove(download);
		}
		updatePendingDownloads();
	}

	private void updatePendingDownloads()
	{
		boolean pending;
		synchronized (this)
		{
			// Computed under the lock but reported outside it, and only a caching window reports
			// it.
			pending = !_articleDownloads.isEmpty() || !_tileDownloads.isEmpty();
		}
		if (_isCachingWindow)
		{
			setHasPendingDownloads(pending);
		}
	}

	private List<ScheduledDownload> drainQueue()
	{
		List<ScheduledDownload> queued = new ArrayList<ScheduledDownload>();
		ScheduledDownload download;
		while ((download = _queue.poll()) != null)
		{
			queued.add(download);
		}
		return queued;
	}

	private void updateFocusIndex()
	{
		CollectionScrollPosition position = _scrollPositionManager.getScrollPosition();
		// Without a known scroll position, index 0 counts as the focus.
		_focusIndex = position == null ? 0 : position.getFocusIndex();
	}
}
