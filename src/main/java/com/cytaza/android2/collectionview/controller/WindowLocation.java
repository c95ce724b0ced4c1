/*
 * Names the nine slots of a paging window around the in-view item. Each slot carries a lifecycle
 * state, a signed offset from the in-view item (one for near, two for far, negative for left and
 * up) and a rank within its ring. Enum constants are single shared instances, so setLifecycleState
 * and setEnabled change the value that every user of that constant sees. reset restores only the
 * state, not the enabled flag.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.content.delegates.IContentLifecycle;

public enum WindowLocation
{
	IN_VIEW( IContentLifecycle.LifecycleState.IN_VIEW, 0, 0, true ),
	NEAR_RIGHT( IContentLifecycle.LifecycleState.NEAR, 1, 0, true ),
	NEAR_DOWN( IContentLifecycle.LifecycleState.NEAR, 1, 1, true ),
	NEAR_LEFT( IContentLifecycle.LifecycleState.NEAR, -1, 2, true ),
	NEAR_UP( IContentLifecycle.LifecycleState.NEAR, -1, 3, true ),
	FAR_RIGHT( IContentLifecycle.LifecycleState.FAR, 2, 0, true ),
	FAR_DOWN( IContentLifecycle.LifecycleState.FAR, 2, 1, true ),
	FAR_LEFT( IContentLifecycle.LifecycleState.FAR, -2, 2, true ),
	FAR_UP( IContentLifecycle.LifecycleState.FAR, -2, 3, true );

	////////////////////////////////////////////////////////////////////////////

	private final IContentLifecycle.LifecycleState	_initialState;
	/**
	 * Mutable, unlike the initial state; reset copies _initialState back into it.
	 */
	private IContentLifecycle.LifecycleState		_state;
	private final int								_distanceFromCenter;
	/**
	 * Values are 0 for right or in view, 1 for down, 2 for left and 3 for up, giving that order
	 * inside each ring.
	 */
	private final int								_subPriorityWithinWindow;
	/**
	 * Volatile, so a change made on one thread is seen by reads on another;
	 * WindowSize.setLocationsToInitialValues reads it.
	 */
	private volatile boolean						_enabled;

	////////////////////////////////////////////////////////////////////////////

	WindowLocation (
		IContentLifecycle.LifecycleState state,
		int distanceFromCenter,
		int subPriorityWithinWindow,
		boolean isEnabled )
	{
		_initialState = state;
		_state = state;
		_distanceFromCenter = distanceFromCenter;
		_subPriorityWithinWindow = subPriorityWithinWindow;
		_enabled = isEnabled;
	}

	public IContentLifecycle.LifecycleState getLifecycleState ( )
	{
		return _state;
	}

	public void setLifecycleState ( IContentLifecycle.LifecycleState state )
	{
		_state = state;
	}

	public int getDistanceFromInView ( )
	{
		return _distanceFromCenter;
	}

	public int getSubPriorityWithinWindow ( )
	{
		return _subPriorityWithinWindow;
	}

	public boolean isEnabled ( )
	{
		return _enabled;
	}

	public void setEnabled ( boolean enabled )
	{
		_enabled = enabled;
	}

	public void reset ( )
	{
		_state = _initialState;
	}
}
