package com.cytaza.android2.operation;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * A convenience class for managing a list of operations.
 * If you need to wait for several child operations to succeed before starting another operation, use this class.
 */
public abstract class OperationList extends Operation<OperationProgress>
{
	/**
	 * Index of the next item to run. doWork never resets it, so a later run continues from this
	 * item instead of the first.
	 */
	private volatile int _operationItemsIndex = 0;
	/**
	 * Guarded by this. cancel, pause and resume forward to the child held here.
	 */
	private Operation<OperationProgress> _currentOperation = null;
	private final OperationListItem[] _operationItems;
	private final List<OperationChildItemListener> _listeners = new ArrayList<OperationChildItemListener>();

	/**
	 * Passes each child state change to every listener. It iterates over a copy taken under the
	 * listener lock, so a listener may add or remove listeners from its callback.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{

		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			OperationState state = operation.getState();
			synchronized (_listeners)
			{
				for(OperationChildItemListener listener : new ArrayList<OperationChildItemListener>(_listeners))
				{
					listener.onOperationChildItemStateChange(operation, state);
				}
			}
		}

	};
	
	private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{

		@Override
		public void onDispatch(Operation<OperationProgress> data)
		{
			// A null operation clears the progress.
			updateProgress(data == null ? null : data.getProgress());
		}
		
	};

	public OperationList()
	{
		super(false);
		this._isPausable = true;
		this._isCancelable = true;

		// Items are read once here. Their count and order fix the indices that doWork walks.
		_operationItems = getItems();
	}

	/**
	 * A new listener is told at once the state of the child now running, if any, so it does not
	 * wait for the next change.
	 */
	public void addOperationChildItemListener(OperationChildItemListener l)
	{
		synchronized(_listeners)
		{
			_listeners.add(l);
		}
		Operation<OperationProgress> op;
		synchronized(this)
		{
			op = _currentOperation;
		}
		if (op != null)
		{
			l.onOperationChildItemStateChange(op, op.getState());
		}
	}

	public void removeOperationChildItemListener(OperationChildItemListener l)
	{
		synchronized(_listeners)
		{
			_listeners.remove(l);
		}
	}

	@Override
	public boolean cancel()
	{
		if (super.cancel())
		{
				// This takes the same lock doWork holds while publishing a child. Either this
				// cancel sees the child, or doWork sees the cancellation before publishing it.
				synchronized (this)
				{
					if (_currentOperation != null)
					{
						_currentOperation.cancel();
					}
				}

			return true;
		}
		return false;
	}

	@Override
	public boolean pause()
	{
		if (super.pause())
		{
			synchronized (this)
			{
				if (_currentOperation != null)
				{
					_currentOperation.pause();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean resume()
	{
		if (super.resume())
		{
            	synchronized (this)
            	{
            		if(_currentOperation != null)
            		{
            			_currentOperation.resume();
            		}
            	}
            	return true;
		}
		return false;
	}

	/**
	 * For any one OperationList you have to have a constant number of items, each with an index. <br/>
	 * This is to allow the OperationList to be stopped, started. <br/>
	 * You cannot have a source item that creates multiple items and you cannot have a source item delete items.
	 */
	@Override
	public void doWork() throws Throwable
	{
		Operation<OperationProgress> operation;
		while (_operationItemsIndex < _operationItems.length)
		{
			OperationListItem item = _operationItems[_operationItemsIndex];

			if (item.needsToPerformOperation())
			{
				checkForInterruption();
				operation = item.submitOperation();
				// Checked again under the lock: if the list was cancelled after submitOperation,
				// the new child is cancelled and never published, so it cannot outlive the list.
				synchronized(this)
				{
					try
					{
						checkForInterruption();
					}
					catch(CancellationException e)
					{
						if (operation != null)
						{
							operation.cancel();
						}
						throw e;
					}
					_currentOperation = operation;
				}

				if (_currentOperation != null)
				{
					// Each handler is attached and then fired once by hand, so listeners get the
					// current state and progress even if it changed before attaching.
					_currentOperation.getStateChangeSignal().add(_stateChangeHandler);
					_stateChangeHandler.onDispatch(_currentOperation);
					_currentOperation.getProgressSignal().add(_progressChangeHandler);
					_progressChangeHandler.onDispatch(_currentOperation);
					
					_currentOperation.waitForCompletion();

					_currentOperation.getStateChangeSignal().remove(_stateChangeHandler);
					_currentOperation.getProgressSignal().remove(_progressChangeHandler);
					// Progress is cleared once the child is detached.
					_progressChangeHandler.onDispatch(null);

					// A failure from an item that is not terminal is ignored, and the list moves
					// on to the next item.
					if (item.isFailureTerminal() && _currentOperation.getState() == OperationState.FAILED)
					{
						// The child's throwable fails the list. Without one, the list is marked
						// FAILED directly and stops.
						if (_currentOperation.getThrowable() != null)
						{
							throw _currentOperation.getThrowable();
						}
						else
						{
							DpsLog.e(DpsLogCategory.OPERATIONS, "Operation failed %s", _currentOperation);
							setState(OperationState.FAILED);
							return;
						}
					}
				}
			}
			// Items that need no operation are skipped but still advance the index.
			_operationItemsIndex++;
		}
	}

	/**
	 * Must provide all the items that make up this operations list. <br/>
	 * You cannot add or remove items after this.
	 */
	protected abstract OperationListItem[] getItems();

	public abstract class OperationListItem
	{
		public abstract boolean needsToPerformOperation();

		public abstract Operation<OperationProgress> submitOperation() throws Exception;

		/**
		 * Defaults to true, can be overridden if there is no harm in proceeding, however follow-up operations cannot
		 * depend on this operation's results if it can fail and the failure is ignored.
		 */
		public boolean isFailureTerminal()
		{
			return true;
		}
	}
}
