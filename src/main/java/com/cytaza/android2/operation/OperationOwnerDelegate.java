package com.cytaza.android2.operation;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.collection.SignalingHashMap;
import com.cytaza.android2.utils.KeyValidator;
import com.cytaza.android2.utils.ModificationKey;

import java.util.Map;

/**
 * Provides common implementation of the OperationOwner interface. This class manages an owner's currentOperations map,
 * managing common responsibilities like adding and removing Operations, managing the overall state changing operation
 * and providing an interface to delegate key validation up the parent chain. It also ultimately controls the "current"
 * modification key for state changing Operations.
 */
public class OperationOwnerDelegate implements OperationOwner
{
	/**
	 * Key handed to the current state-changing operation. It is replaced when that operation
	 * completes, so the old key stops validating.
	 */
	protected volatile ModificationKey _modificationKey = new ModificationKey();
	private final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	protected KeyValidator _parentValidator = null;
	private final Object _stateChangingOperationLock = new Object();
	private Operation _stateChangingOperation = null;

	public OperationOwnerDelegate(KeyValidator parentValidator)
	{
		_parentValidator = parentValidator;
	}

	@Override
	public synchronized boolean validateKey(ModificationKey key)
	{
		// Keys compare by identity. A key passes if it is this owner's current key or if any
		// ancestor validator accepts it.
		return key == _modificationKey || (_parentValidator != null && _parentValidator.validateKey(key));
	}

	public Map<String, Operation<?>> getCurrentOperations()
	{
		// Returns the live map that registerOperation and operationComplete change under its own
		// lock.
		return _currentOperations;
	}

	@Override
	public final Operation<?> getCurrentStateChangingOperation()
	{
		synchronized(_stateChangingOperationLock)
		{
			return _stateChangingOperation;
		}
	}

	public final void setCurrentStateChangingOperation(Operation<?> operation)
	{
		synchronized(_stateChangingOperationLock)
		{
			Operation oldOperation = _stateChangingOperation;
			_stateChangingOperation = operation;
			// The hook runs while the state-changing lock is held.
			onStateChangingOperationChange(oldOperation, operation);
		}
	}

	@Override
	public final void registerOperation(Operation<?> operation)
	{
		// Only one state-changing operation per owner at a time. Registering the same operation
		// again, by instance or by ID, is allowed and just hands it the key again.
		if (operation.isStateChanging())
		{
			synchronized(_stateChangingOperationLock)
			{
				// only one state changing operation at a time!
				Operation<?> currentOp = getCurrentStateChangingOperation();
				if (currentOp != null && !currentOp.equals(operation) && !currentOp.getId().equals(operation.getId()))
				{
					DpsLog.d(DpsLogCategory.OPERATIONS, "Cannot add a StateChanging Operation %s@%s to %s@%s when one already exists. Existing operation: %s@%s",
							operation.getClass().getSimpleName(), Integer.toHexString(operation.hashCode()),
							operation._owner.getClass().getSimpleName(), Integer.toHexString(operation._owner.hashCode()),
							currentOp.getClass().getSimpleName(), Integer.toHexString(currentOp.hashCode()));

					throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists. Existing operation: " + currentOp);
				}

				if (currentOp != operation)
				{
					setCurrentStateChangingOperation(operation);
				}

				// Every state-changing registration receives the owner's current key.
				operation.provideKey(_modificationKey);
			}
		}

		synchronized (_currentOperations)
		{
			// All operations, state-changing or not, are tracked here by ID.
			_currentOperations.put(operation.getId(), operation);
		}
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		synchronized (_currentOperations)
		{
			_currentOperations.remove(operation.getId());
		}

		synchronized(_stateChangingOperationLock)
		{
			// create a new empty key if the current key was used by the current state changing operation
			if (getCurrentStateChangingOperation() == operation)
			{
				_modificationKey = new ModificationKey();
				setCurrentStateChangingOperation(null);
			}
		}
	}

	/**
	 * Empty hook for subclasses, called under the state-changing lock. Either argument may be
	 * null.
	 */
	protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation)
	{
	}
}
