/*
 * Lets an owner register operations, learn when they complete and report its current
 * state-changing operation.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.utils.KeyValidator;

public interface OperationOwner extends KeyValidator
{
	Operation<?> getCurrentStateChangingOperation();

	void operationComplete(Operation<?> operation);

	void registerOperation(Operation<?> operation);
}
