/*
 * Tracks live operations by ID in a map guarded by a write lock, and hands out IDs of the form
 * "Native-" plus a random UUID. One UUID is always being computed ahead on the background
 * executor. The constructor starts the first one, and each ID taken schedules the next, so an ID
 * request only waits for a task that was already submitted.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.collection.SignalingHashMap;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Register an Operation, so it's assigned a unique ID. Each Operation should call
 * {@link com.cytaza.android2.operation.OperationManager#operationComplete(Operation)} on completion.
 */
@Singleton
public class OperationManager
{
	private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private Lock _readLock = _lock.readLock();
	private Lock _writeLock = _lock.writeLock();

	private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

	/**
	 * This is the pending UUID task. It is replaced after every read, and it is read and replaced
	 * only inside registerOperation's write lock.
	 */
	private FutureTask<String> _uuidRequest = null;
	private Callable<String> _uuidCallable = new Callable<String>()
	{

		@Override
		public String call() throws Exception
		{
			return "Native-" + UUID.randomUUID().toString();
		}

	};
	BackgroundExecutor _executor;

	@Inject
	public OperationManager(BackgroundExecutor executor)
	{
		this._executor = executor;
		_uuidRequest = new FutureTask<String>(_uuidCallable);
		_executor.execute(_uuidRequest);
	}

	void registerOperation(Operation<?> operation)
	{
		this._writeLock.lock();
		try
		{
			// An operation that already carries an ID keeps it; only a null ID gets a fresh one.
			if (operation.getId() == null)
			{
				try
				{
					operation.setId(generateOperationId());
				}
				catch (InterruptedException e)
				{
					// ID failures are logged and not rethrown, so registration carries on.
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
				}
				catch (ExecutionException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
				}
			}
			this._currentOperations.put(operation.getId(), operation);
		}
		finally
		{
			this._writeLock.unlock();
		}
	}

	void operationComplete(Operation<?> operation)
	{
		this._writeLock.lock();
		try
		{
			this._currentOperations.remove(operation.getId());
		}
		finally
		{
			this._writeLock.unlock();
		}
	}

	private String generateOperationId() throws InterruptedException, ExecutionException
	{
		try
		{
			// Blocks until the prefetched UUID is ready; if that task threw, the
			// ExecutionException reaches the caller.
			return _uuidRequest.get();
		}
		finally
		{
			// whether or not it succeeds or throws an exception, submit a request for the next Uuid we'll need.
			_uuidRequest = new FutureTask<String>(_uuidCallable);
			// Replacing the task matters on failure too: a FutureTask that threw rethrows on every
			// later get, so reusing it would fail every later ID.
			_executor.execute(_uuidRequest);
		}
	}
}
