/*
 * Records a new last-accessed time on a Purgeable and saves it, running as a state-changing
 * operation that yields no result. The thread description is the item's id.
 */
package com.cytaza.android2.operation.purge;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void> {
	
	@Override
	public String getThreadDescription() {
		return _purgeable.getId();
	}
	
	private final Purgeable _purgeable;
	private final long _lastAccessedTime;
	
	public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime) {
		super(true);
		_purgeable = purgeable;
		_lastAccessedTime = lastAccessedTime;
	}

	@Override
	public void doWork() throws Throwable {
		
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s", _purgeable.getClass().getSimpleName(), _lastAccessedTime, _purgeable.getId());
		
		// Update access time and persist
		_purgeable.setLastAccessedTime(_key, _lastAccessedTime);
		// Both steps run in sequence with no catch, so a failure in either propagates out of
		// doWork.
		_purgeable.persist();
	}

}
