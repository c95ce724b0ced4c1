/*
 * Lifecycle states an operation reports through getState and its state-change signal.
 */
package com.cytaza.android2.operation;

public enum OperationState
{
	INITIALIZED,
	PAUSED,
	ACTIVE,
	COMPLETED,
	FAILED,
	CANCELLED
};
