/*
 * Base for cancelable operations that report the Purgeable they act on and a count of bytes
 * purged; the constructor marks every subclass cancelable.
 */
package com.cytaza.android2.operation.purge;

import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {

	protected AbstractPurgeOperation(boolean isStateChanging) {
		super(isStateChanging);
		
		_isCancelable = true;
	}

	abstract Purgeable getPurgeable();
	
	abstract long getBytesPurged();
}
