/*
 * Deletes everything stored for one article: its tiles, its temp directory and its root directory.
 * doWork marks the article purge-in-progress and unparsed and persists that, then deletes; success
 * records a not-downloaded state, while any Exception records download-initiated instead, and the
 * finally block persists either outcome. Bytes removed from both directories add up in a field
 * that getBytesPurged returns.
 */
package com.cytaza.android2.operation.purge;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class ArticlePurgeOperation extends AbstractPurgeOperation {

	@Inject
	FileUtils _fileUtils;

	private final Article _article;
	/**
	 * Stays 0 when neither directory exists; the temp deletion assigns and the root deletion adds,
	 * e.g. 4096 then 10000 gives 14096.
	 */
	private long _bytesPurged = 0;

	public ArticlePurgeOperation(Article article) {
		super(true);
		_article = article;
	}
	
	@Override
	Purgeable getPurgeable() {
		return _article;
	}

	@Override
	public void doWork() throws Throwable {

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of article %s", _article.getId());

		// Make sure not interrupted
		checkForInterruption();

		// Set state to purge in progress
		_article.setDownloaded(_key, this, Article.DownloadPart.PURGE_IN_PROGRESS);
		_article.setParsed(_key, this, false);
		// Saved before any file is removed, so the stored state shows a purge under way.
		_article.persist();

		try {

			// Purge all sub-tiles this article has downloaded
			_article.purgeTiles(_key, this);

			// Get temp directory
			final File tempRoot = _article.getTempRoot();
			if (tempRoot != null && tempRoot.exists()) {
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
			}

			// Make sure not interrupted
			checkForInterruption();

			// Delete root directory
			final File destRoot = _article.getRoot();
			if (destRoot != null && destRoot.exists()) {
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
			}

			// Set state to not downloaded
			_article.setDownloaded(_key, this, Article.DownloadPart.NOTHING);

		} catch (final Exception e) {

			// The exception is not rethrown, so doWork goes on to log completion.
			_article.setDownloaded(_key, this, Article.DownloadPart.DOWNLOAD_INITIATED);
		} finally {

			_article.persist();
		}

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of article %s", _article.getId());
	}

	@Override
	public boolean cancel() {

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of article %s", _article.getId());

		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _article.getId();
	}
}
