package com.cytaza.android2.operation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Runs its items' operations side by side and waits for all of them. Unlike OperationList, the
 * items are read in doWork, so they may depend on state set up after construction. The bucket
 * fails with the first failed child's throwable; cancel, pause and resume are passed to the
 * children.
 */
public abstract class OperationBucket extends Operation<OperationProgress>
{
	/**
	 * Guarded by this. The children submitted so far.
	 */
	private final List<Operation<?>> _children = new ArrayList<Operation<?>>();
	private volatile FileListDownloadProgress _downloadProgress = null;

	/**
	 * Adds each file's bytes to the bucket's download progress, or passes on the reporting
	 * operation's progress when the bucket has none of its own.
	 */
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener = new FileListDownloadOperation.DownloadTaskProgressListener()
	{
		@Override
		public void onTaskProgressChanged(Operation<OperationProgress> operation, File downloadedFile, long downloadedBytes)
		{
			FileListDownloadProgress progress = _downloadProgress;
			if (progress != null)
			{
				synchronized (progress)
				{
					progress.setBytesDownloaded(downloadedFile, downloadedBytes);
				}
				updateProgress(progress);
			}
			else
			{
				updateProgress(operation.getProgress());
			}
		}
	};

	protected OperationBucket()
	{
		super(false);
		_isCancelable = true;
		_isPausable = true;
	}

	@Override
	protected void doWork() throws Throwable
	{
		_downloadProgress = getInitialDownloadProgress();
		if (_downloadProgress != null)
		{
			updateProgress(_downloadProgress);
		}

		try
		{
		for (OperationBucketItem item : getItems())
		{
			checkForInterruption();
			if (item.needsToPerformOperation())
			{
				Operation<?> child = item.submitOperation(_progressListener);
				if (child != null)
				{
					// Checked under the lock cancel uses, so a child is either seen by cancel or
					// cancelled here.
					synchronized (this)
					{
						_children.add(child);
						if (getState() == OperationState.CANCELLED)
						{
							child.cancel();
						}
						else if (getState() == OperationState.PAUSED)
						{
							child.pause();
						}
					}
				}
			}
		}
		}
		catch (Throwable t)
		{
			for (Operation<?> child : getChildren())
			{
				child.cancel();
			}
			for (Operation<?> child : getChildren())
			{
				child.waitForCompletion();
			}
			throw t;
		}

		Throwable failure = null;
		boolean failed = false;
		for (Operation<?> child : getChildren())
		{
			child.waitForCompletion();
			if (child.getState() == OperationState.FAILED && !failed)
			{
				failed = true;
				failure = child.getThrowable();
			}
		}

		if (getState() == OperationState.CANCELLED)
		{
			throw new CancellationException("Operation bucket cancelled");
		}
		if (failed)
		{
			onOperationFailure();
			setState(OperationState.FAILED, failure);
		}
		else
		{
			onOperationSuccess();
		}
	}

	private synchronized List<Operation<?>> getChildren()
	{
		return new ArrayList<Operation<?>>(_children);
	}

	@Override
	public boolean cancel()
	{
		// doWork adds children and checks the state under this object's lock, and the state
		// changes under it too, so every child is cancelled either here or there.
		if (!super.cancel())
		{
			return false;
		}
		for (Operation<?> child : getChildren())
		{
			child.cancel();
		}
		return true;
	}

	@Override
	public boolean pause()
	{
		if (!super.pause())
		{
			return false;
		}
		for (Operation<?> child : getChildren())
		{
			child.pause();
		}
		return true;
	}

	@Override
	public boolean resume()
	{
		if (!super.resume())
		{
			return false;
		}
		for (Operation<?> child : getChildren())
		{
			child.resume();
		}
		return true;
	}

	/**
	 * Called from doWork, each time the bucket runs.
	 */
	protected abstract OperationBucketItem[] getItems();

	/**
	 * The bucket's own download progress, or null to pass on the children's progress.
	 */
	protected abstract FileListDownloadProgress getInitialDownloadProgress();

	protected abstract void onOperationSuccess();

	protected abstract void onOperationFailure();

	public abstract class OperationBucketItem
	{
		public abstract boolean needsToPerformOperation();

		/**
		 * Creates and starts the child operation and returns it.
		 */
		public abstract Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception;
	}
}
