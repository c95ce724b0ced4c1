package com.cytaza.android2.operation;

/**
 * Told by an OperationList about each state change of the child it is running.
 */
public interface OperationChildItemListener
{
	void onOperationChildItemStateChange(Operation<OperationProgress> operation, OperationState state);
}
