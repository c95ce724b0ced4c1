/*
 * Removes a filtered collection's temp and root directories while keeping its stored download
 * state in step. doWork persists a purge-in-progress state first, deletes temp then root with an
 * interruption check between, and marks the collection not-downloaded on success or
 * download-initiated when an Exception is caught; the finally block persists whichever state was
 * set. getBytesPurged returns the summed bytes from both deletions.
 */
package com.cytaza.android2.operation.purge;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation {

	@Inject
	FileUtils _fileUtils;

	private final FilteredCollection _collection;
	private long _bytesPurged = 0;

	public CollectionPurgeOperation(FilteredCollection collection) {
		super(true);
		_collection = collection;
	}

	@Override
	Purgeable getPurgeable() {
		return _collection;
	}
	
	@Override
	public void doWork() throws Throwable {

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());

		// Make sure not interrupted
		checkForInterruption();

		// Set state to purge in progress
		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
		// Persisting here, before any deletion, lets the saved state show the purge even if
		// deletion stops partway.
		_collection.persist();

		try {
			// Get temp directory
			final File tempRoot = _collection.getTempRoot();
			if (tempRoot != null && tempRoot.exists()) {
				// Assigned rather than added, so the total starts from the temp directory's bytes;
				// the root deletion then adds to it.
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
			}

			// Make sure not interrupted
			checkForInterruption();

			// Delete root directory
			final File destRoot = _collection.getRoot();
			if (destRoot != null && destRoot.exists()) {
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
			}

			// Set state to not downloaded
			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.NOTHING);

		} catch (final Exception e) {

			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
		} finally {

			_collection.persist();
		}

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
	}

	@Override
	public boolean cancel() {

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());

		return super.cancel();
	}
	
	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _collection.getId();
	}
}
