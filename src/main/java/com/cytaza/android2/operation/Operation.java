package com.cytaza.android2.operation;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.operation.exceptions.OperationException;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.EnumSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * A unit of background work with a state machine: INITIALIZED, then ACTIVE (PAUSED in between
 * while paused), then COMPLETED, FAILED or CANCELLED. OperationFactory creates it, injects it,
 * calls postConstruct and then setOwner. When the work ends, the work-done signal fires, the owner
 * and the OperationManager drop it, the removed signal fires and waiters are released.
 * This object's monitor guards the state, so checkForInterruption can wait on it while a subclass
 * holds the same monitor.
 */
public abstract class Operation<T> implements Runnable
{
	private static final SignalFactory SIGNALS = new SignalFactory();
	private static final EnumSet<OperationState> RUNNING = EnumSet.of(OperationState.INITIALIZED, OperationState.PAUSED, OperationState.ACTIVE);

	@Inject
	OperationManager _operationManager;

	@Inject
	BackgroundExecutor _defaultExecutor;

	/**
	 * Package-visible; OperationOwnerDelegate reads it for logging.
	 */
	OperationOwner _owner = null;
	/**
	 * Supplied by the owner when a state-changing operation registers.
	 */
	protected ModificationKey _key = null;
	protected boolean _isCancelable = false;
	protected boolean _isPausable = false;
	protected volatile T _progress = null;

	private final boolean _isStateChanging;
	private volatile String _id = null;
	private volatile OperationState _state = OperationState.INITIALIZED;
	private volatile Throwable _throwable = null;
	private boolean _started = false;
	private boolean _hasRun = false;
	private boolean _finishing = false;
	private boolean _finished = false;
	private volatile Thread _runner = null;

	private final SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal = SIGNALS.createSignal();
	private final SignalFactory.SignalImpl<Operation<T>> _progressSignal = SIGNALS.createSignal();
	private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = SIGNALS.createSignal();
	private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = SIGNALS.createSignal();

	/**
	 * Thrown by start when the operation was already started or run.
	 */
	public static class DoubleStartException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public DoubleStartException(String message)
		{
			super(message);
		}
	}

	protected Operation(boolean isStateChanging)
	{
		_isStateChanging = isStateChanging;
	}

	protected abstract void doWork() throws Throwable;

	protected String getThreadDescription()
	{
		return getClass().getSimpleName();
	}

	/**
	 * Called by OperationFactory after injection: registers with the OperationManager, which
	 * assigns the id.
	 */
	public void postConstruct()
	{
		if (_operationManager != null)
		{
			_operationManager.registerOperation(this);
		}
		else if (_id == null)
		{
			_id = "Native-" + java.util.UUID.randomUUID().toString();
		}
	}

	public void setOwner(OperationOwner owner)
	{
		setOwner(owner, false);
	}

	/**
	 * Registers with the owner before returning. With waitForPreviousOwnerRemoval, a state-changing
	 * operation first waits until the owner's current state-changing operation has finished.
	 */
	public void setOwner(OperationOwner owner, boolean waitForPreviousOwnerRemoval)
	{
		_owner = owner;
		boolean wait = waitForPreviousOwnerRemoval && _isStateChanging;
		while (true)
		{
			Operation<?> previous = owner.getCurrentStateChangingOperation();
			// Never wait for an operation running on this thread: it could not finish.
			if (wait && previous != null && previous != this && previous._runner != Thread.currentThread())
			{
				try
				{
					previous.waitForCompletion();
				}
				catch (Exception e)
				{
					Thread.currentThread().interrupt();
					wait = false;
				}
			}
			try
			{
				owner.registerOperation(this);
				return;
			}
			catch (IllegalArgumentException e)
			{
				// Another operation registered first; wait for it in turn.
				if (!wait || (previous != null && previous._runner == Thread.currentThread()))
				{
					throw e;
				}
			}
		}
	}

	public void start() throws DoubleStartException
	{
		start(_defaultExecutor);
	}

	public void start(Executor executor) throws DoubleStartException
	{
		synchronized (this)
		{
			if (_started)
			{
				throw new DoubleStartException("Operation already started: " + this);
			}
			_started = true;
		}
		if (executor == null)
		{
			new Thread(this, getThreadDescription()).start();
		}
		else
		{
			executor.execute(this);
		}
	}

	@Override
	public void run()
	{
		synchronized (this)
		{
			if (_hasRun)
			{
				DpsLog.w(DpsLogCategory.OPERATIONS, "Operation run twice: %s", this);
				return;
			}
			_hasRun = _started = true;
		}
		DpsLog.v(DpsLogCategory.OPERATIONS, "Running %s (%s)", getClass().getSimpleName(), getThreadDescription());
		_runner = Thread.currentThread();
		try
		{
			if (activate())
			{
				doWork();
			}
			moveTo(OperationState.COMPLETED, null, EnumSet.of(OperationState.ACTIVE, OperationState.PAUSED));
		}
		catch (Throwable t)
		{
			if (t instanceof CancellationException || _state == OperationState.CANCELLED)
			{
				moveTo(OperationState.CANCELLED, null, RUNNING);
			}
			else
			{
				DpsLog.w(DpsLogCategory.OPERATIONS, t, "Operation failed: %s", this);
				setState(OperationState.FAILED, t);
			}
		}
		finish();
		_runner = null;
	}

	/**
	 * Holds while paused and throws if cancelled. A state already final (completed early by the
	 * subclass) skips the work; otherwise the operation becomes ACTIVE.
	 */
	private boolean activate()
	{
		synchronized (this)
		{
			checkForInterruption();
			if (_state != OperationState.INITIALIZED)
			{
				return _state == OperationState.ACTIVE;
			}
			_state = OperationState.ACTIVE;
			notifyAll();
		}
		_stateChangeSignal.dispatch(this);
		return true;
	}

	/**
	 * Refused when the operation is not cancelable or already done.
	 */
	public boolean cancel()
	{
		return _isCancelable && moveTo(OperationState.CANCELLED, null, RUNNING);
	}

	public boolean pause()
	{
		return _isPausable && moveTo(OperationState.PAUSED, null, EnumSet.of(OperationState.INITIALIZED, OperationState.ACTIVE));
	}

	/**
	 * Also starts an operation not yet started: lists and the download manager hand theirs over
	 * through resume().
	 */
	public boolean resume()
	{
		boolean resumed = _isPausable && moveTo(OperationState.ACTIVE, null, EnumSet.of(OperationState.PAUSED));
		try
		{
			start();
			return true;
		}
		catch (DoubleStartException e)
		{
			return resumed;
		}
	}

	/**
	 * Blocks while paused and throws an unchecked CancellationException once cancelled.
	 */
	protected void checkForInterruption()
	{
		synchronized (this)
		{
			while (_state == OperationState.PAUSED)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					throw new CancellationException("Interrupted while paused");
				}
			}
			if (_state == OperationState.CANCELLED)
			{
				throw new CancellationException("Operation cancelled");
			}
		}
	}

	/**
	 * Blocks until the operation has finished, including its removal from owner and manager.
	 */
	public void waitForCompletion() throws InterruptedException, OperationException
	{
		synchronized (this)
		{
			while (!_finished)
			{
				wait();
			}
		}
	}

	protected void setState(OperationState state)
	{
		setState(state, null);
	}

	protected void setState(OperationState state, Throwable throwable)
	{
		moveTo(state, throwable, null);
	}

	/**
	 * Changes the state if it is one of the allowed states (any when null), then dispatches the
	 * state signal outside the lock. An operation that ends before it was started is finished at
	 * once. Returns false when nothing changed.
	 */
	private boolean moveTo(OperationState state, Throwable throwable, EnumSet<OperationState> from)
	{
		boolean endsUnstarted;
		synchronized (this)
		{
			if (_finished || (from != null && !from.contains(_state)) || (_state == state && throwable == null))
			{
				return false;
			}
			_state = state;
			if (throwable != null)
			{
				_throwable = throwable;
			}
			endsUnstarted = !_started && !RUNNING.contains(state);
			notifyAll();
		}
		_stateChangeSignal.dispatch(this);
		if (endsUnstarted)
		{
			finish();
		}
		return true;
	}

	private void finish()
	{
		synchronized (this)
		{
			if (_finishing)
			{
				return;
			}
			_finishing = true;
		}
		_workDoneSignal.dispatch(this);
		if (_owner != null)
		{
			_owner.operationComplete(this);
		}
		if (_operationManager != null)
		{
			_operationManager.operationComplete(this);
		}
		_removedSignal.dispatch(this);
		synchronized (this)
		{
			_finished = true;
			notifyAll();
		}
	}

	protected void updateProgress(T progress)
	{
		_progress = progress;
		_progressSignal.dispatch(this);
	}

	public T getProgress()
	{
		return _progress;
	}

	public OperationState getState()
	{
		return _state;
	}

	public Throwable getThrowable()
	{
		return _throwable;
	}

	public boolean isDone()
	{
		OperationState state = _state;
		return state == OperationState.COMPLETED || state == OperationState.FAILED || state == OperationState.CANCELLED;
	}

	public boolean isActive()
	{
		return _state == OperationState.ACTIVE;
	}

	public boolean isStateChanging()
	{
		return _isStateChanging;
	}

	public String getId()
	{
		return _id;
	}

	void setId(String id)
	{
		_id = id;
	}

	void provideKey(ModificationKey key)
	{
		_key = key;
	}

	public Signal<Operation<T>> getStateChangeSignal()
	{
		return _stateChangeSignal;
	}

	public Signal<Operation<T>> getProgressSignal()
	{
		return _progressSignal;
	}

	public Signal<Operation<T>> getWorkDoneSignal()
	{
		return _workDoneSignal;
	}

	public Signal<Operation<T>> getRemovedSignal()
	{
		return _removedSignal;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + _id + ", " + _state + "]";
	}
}
