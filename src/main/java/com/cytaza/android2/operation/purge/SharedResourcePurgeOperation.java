/*
 * Purges a shared resource by deleting its temp directory and then its root directory, reflecting
 * progress in the resource's persisted download state. The purge-in-progress state is saved before
 * deletion; afterwards the state becomes not-downloaded, or download-initiated if an Exception is
 * caught and swallowed, and the finally block saves it either way. The bytes reported by the two
 * recursive deletions are summed for getBytesPurged.
 */
package com.cytaza.android2.operation.purge;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation {

	@Inject
	FileUtils _fileUtils;

	private final SharedResource _sharedResource;
	/**
	 * Total bytes removed; remains 0 if neither directory exists, and e.g. 2048 from temp plus
	 * 8192 from root gives 10240.
	 */
	private long _bytesPurged = 0;

	public SharedResourcePurgeOperation(SharedResource sharedResource) {
		super(true);
		_sharedResource = sharedResource;
	}

	@Override
	Purgeable getPurgeable() {
		return _sharedResource;
	}
	
	@Override
	public void doWork() throws Throwable {

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", _sharedResource.getId());

		// Make sure not interrupted
		checkForInterruption();

		// Set state to purge in progress
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
		_sharedResource.persist();

		try {
			// Get temp directory
			final File tempRoot = _sharedResource.getTempRoot();
			if (tempRoot != null && tempRoot.exists()) {
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
			}

			// Make sure not interrupted
			checkForInterruption();

			// Delete root directory
			final File destRoot = _sharedResource.getRoot();
			if (destRoot != null && destRoot.exists()) {
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
			}

			// Set state to not downloaded
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.NOTHING);

		} catch (final Exception e) {

			// Without a rethrow, failure is visible only through this saved state; doWork still
			// logs completion.
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
		} finally {

			_sharedResource.persist();
		}

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", _sharedResource.getId());
	}

	@Override
	public boolean cancel() {

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", _sharedResource.getId());

		return super.cancel();
	}
	
	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _sharedResource.getId();
	}
}
