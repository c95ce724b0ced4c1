package com.cytaza.android2.operation.purge;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.SetMultimap;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Frees storage by purging downloaded content (articles, shared resources, collections) that
 * nobody uses, least recently accessed first. Content is blocked from purging while anything has
 * registered a blocker for it; a pinned blocker (a pinned collection) counts once however often it
 * is registered. Purging as a whole is held off while an operation blocker is registered.
 */
@Singleton
public class PurgeManager
{
	/**
	 * Purging starts when less than this is free and frees content until twice this is free.
	 */
	static final long MIN_FREE_BYTES = 100L * 1024 * 1024;
	private static final String LAST_ACCESSED_COLUMN = "lastAccessedTime";

	private final OperationFactory _operationFactory;
	private final DatabaseUtils _databaseUtils;
	private final FileUtils _fileUtils;
	private final BackgroundExecutor _executor;

	/**
	 * All guarded by this. Blockers are keyed by the purgeable's id.
	 */
	private final ListMultimap<String, Object> _blockers = ArrayListMultimap.create();
	private final SetMultimap<String, Object> _pinnedBlockers = HashMultimap.create();
	private final Set<Object> _operationBlockers = new HashSet<Object>();

	private final AtomicBoolean _purgeRunning = new AtomicBoolean(false);
	private boolean _restored = false;

	@Inject
	public PurgeManager(OperationFactory operationFactory, DatabaseUtils databaseUtils, FileUtils fileUtils, BackgroundExecutor executor)
	{
		_operationFactory = operationFactory;
		_databaseUtils = databaseUtils;
		_fileUtils = fileUtils;
		_executor = executor;
	}

	public synchronized void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean pinned)
	{
		if (pinned)
		{
			_pinnedBlockers.put(purgeable.getId(), blocker);
		}
		else
		{
			_blockers.put(purgeable.getId(), blocker);
		}
	}

	/**
	 * With updateAccessTime the item's last-accessed time becomes now, through an operation since
	 * no key is at hand.
	 */
	public void unregisterPurgeBlocker(final Purgeable purgeable, Object blocker, boolean pinned, boolean updateAccessTime)
	{
		synchronized (this)
		{
			if (pinned)
			{
				_pinnedBlockers.remove(purgeable.getId(), blocker);
			}
			else
			{
				_blockers.remove(purgeable.getId(), blocker);
			}
		}
		if (updateAccessTime)
		{
			final long now = System.currentTimeMillis();
			// Created off the caller's thread: the operation waits for the item's current one.
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					_operationFactory.createUpdateAccessedTimeOperation(purgeable, now).run();
				}
			});
		}
	}

	public synchronized void addPurgeOperationBlocker(Object blocker)
	{
		_operationBlockers.add(blocker);
	}

	public synchronized void removePurgeOperationBlocker(Object blocker)
	{
		_operationBlockers.remove(blocker);
	}

	/**
	 * The item's size on disk changed: checks in the background whether storage runs low.
	 */
	public void updatePurgeableSize(final Purgeable purgeable)
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				DpsLog.v(DpsLogCategory.FILE_PURGE, "Size of %s changed", purgeable.getId());
				purge(false);
			}
		});
	}

	public void updateLastAccessedTime(Purgeable purgeable, ModificationKey key)
	{
		purgeable.setLastAccessedTime(key, System.currentTimeMillis());
		try
		{
			purgeable.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Failed to persist last accessed time of %s", purgeable.getId());
		}
	}

	public void onDiskFullFailure()
	{
		DpsLog.w(DpsLogCategory.FILE_PURGE, "Disk full, purging content");
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				purge(true);
			}
		});
	}

	/**
	 * Blocks the article's shared resources from purging for as long as the article is on disk,
	 * or, with remove, lifts those blockers again.
	 */
	public void updateSharedResourcePurgeBlockers(Article article, boolean remove)
	{
		List<ArticleSharedResource> links = article.getArticleSharedResources();
		if (links == null)
		{
			return;
		}
		synchronized (this)
		{
			for (ArticleSharedResource link : links)
			{
				SharedResource sharedResource = link.getSharedResource();
				if (sharedResource != null)
				{
					_blockers.remove(sharedResource.getId(), article);
					if (!remove)
					{
						_blockers.put(sharedResource.getId(), article);
					}
				}
			}
		}
	}

	/**
	 * Runs on a background thread; only one pass runs at a time.
	 */
	void purge(boolean diskFull)
	{
		if (!_purgeRunning.compareAndSet(false, true))
		{
			return;
		}
		try
		{
			restoreOnce();
			long free = _fileUtils.getAvailableSpaceOnSdCard();
			if (!diskFull && free >= MIN_FREE_BYTES)
			{
				return;
			}
			long needed = 2 * MIN_FREE_BYTES - free;
			for (Purgeable purgeable : getCandidates())
			{
				if (needed <= 0)
				{
					break;
				}
				synchronized (this)
				{
					if (!_operationBlockers.isEmpty())
					{
						DpsLog.d(DpsLogCategory.FILE_PURGE, "Purging blocked by an operation");
						break;
					}
				}
				if (!isBlocked(purgeable))
				{
					needed -= runPurge(purgeable);
				}
			}
		}
		finally
		{
			_purgeRunning.set(false);
		}
	}

	boolean isBlocked(Purgeable purgeable)
	{
		String id = purgeable.getId();
		synchronized (this)
		{
			if (_blockers.containsKey(id) || _pinnedBlockers.containsKey(id))
			{
				return true;
			}
		}
		if (purgeable.getCurrentStateChangingOperation() != null)
		{
			return true;
		}
		if (purgeable instanceof FilteredCollection)
		{
			return !((FilteredCollection) purgeable).isPinStateSet(FilteredCollection.PinState.NONE);
		}
		return purgeable instanceof SharedResource && isUsedByDownloadedArticle((SharedResource) purgeable);
	}

	/**
	 * The least recently accessed downloaded content first.
	 */
	private List<Purgeable> getCandidates()
	{
		List<Purgeable> candidates = new ArrayList<Purgeable>();
		addAll(candidates, _databaseUtils.getPurgeableArticles(LAST_ACCESSED_COLUMN, true));
		addAll(candidates, _databaseUtils.getPurgeableSharedResources(LAST_ACCESSED_COLUMN, true));
		addAll(candidates, _databaseUtils.getPurgeableCollections(LAST_ACCESSED_COLUMN, true));
		Collections.sort(candidates, new Comparator<Purgeable>()
		{
			@Override
			public int compare(Purgeable lhs, Purgeable rhs)
			{
				long left = lhs.getLastAccessedTime();
				long right = rhs.getLastAccessedTime();
				return left < right ? -1 : (left == right ? 0 : 1);
			}
		});
		return candidates;
	}

	private static void addAll(List<Purgeable> to, List<? extends Purgeable> from)
	{
		if (from != null)
		{
			to.addAll(from);
		}
	}

	/**
	 * Runs the item's purge operation on this thread and returns the bytes it freed.
	 */
	private long runPurge(Purgeable purgeable)
	{
		AbstractPurgeOperation operation = _operationFactory.createPurgeOperation(purgeable);
		operation.run();
		long purged = operation.getBytesPurged();
		if (purgeable instanceof Article)
		{
			updateSharedResourcePurgeBlockers((Article) purgeable, true);
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Purged %d bytes of %s (%s)", purged, purgeable.getId(), operation.getState());
		return purged;
	}

	/**
	 * Once per process: finishes purges a previous run left half done, and blocks the content of
	 * collections pinned in a previous run, whose blockers were not restored yet.
	 */
	private void restoreOnce()
	{
		synchronized (this)
		{
			if (_restored)
			{
				return;
			}
			_restored = true;
		}
		List<Purgeable> interrupted = new ArrayList<Purgeable>();
		addAll(interrupted, _databaseUtils.getPurgeInProgressArticles(LAST_ACCESSED_COLUMN, true));
		addAll(interrupted, _databaseUtils.getPurgeInProgressSharedResources(LAST_ACCESSED_COLUMN, true));
		addAll(interrupted, _databaseUtils.getPurgeInProgressCollections(LAST_ACCESSED_COLUMN, true));
		for (Purgeable purgeable : interrupted)
		{
			runPurge(purgeable);
		}

		for (FilteredCollection collection : _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, LAST_ACCESSED_COLUMN, true))
		{
			try
			{
				registerPurgeBlocker(collection, collection, true);
				for (ISignalingPagedChunk chunk : collection.getChunks().getChunks())
				{
					for (CollectionElement element : chunk.getElementsClone())
					{
						ContentElement<?> content = element.getContentElement();
						if (content instanceof Purgeable)
						{
							registerPurgeBlocker((Purgeable) content, collection, true);
						}
					}
				}
			}
			catch (Exception e)
			{
				DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Failed to block pinned collection %s", collection.getId());
			}
		}
	}

	private boolean isUsedByDownloadedArticle(SharedResource sharedResource)
	{
		try
		{
			List<ArticleSharedResource> links;
			synchronized (ArticleSharedResource.DATABASE_LOCK)
			{
				links = ArticleSharedResource.getDao().queryBuilder().where().eq("sharedResource", new SelectArg(sharedResource.getId())).query();
			}
			for (ArticleSharedResource link : links)
			{
				Article article = link.getArticle();
				if (article != null && article.isDownloaded(Article.DownloadPart.DOWNLOAD_INITIATED))
				{
					return true;
				}
			}
			return false;
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Failed to look up the users of %s", sharedResource.getId());
			return true;
		}
	}
}
