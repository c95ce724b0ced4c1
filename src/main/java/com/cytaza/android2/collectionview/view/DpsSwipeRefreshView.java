/*
 * Drives the base SwipeRefreshLayout with synthetic touch events built from gesture-listener
 * callbacks, because its own onTouchEvent and onInterceptTouchEvent return false for real touches.
 * onDown replays a down event. canScroll locks the gesture to one axis on its first delta and
 * offers to consume the whole vertical delta. doScroll turns each scroll step into a move event,
 * or into an up event when the delta it gets differs from the one offered. processMotionEvent
 * feeds events to the base interception check until it returns true, then to the base touch
 * handler, and tells the OnDpsRefreshListener when the pull UI is shown or hidden.
 */
package com.cytaza.android2.collectionview.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;

public class DpsSwipeRefreshView extends SwipeRefreshLayout implements HasOnGestureListener
{
	/**
	 * Adds two notices to the refresh callback: one when the base layout starts claiming the
	 * synthetic gesture, one when a gesture ends without a refresh running or is taken over.
	 */
	public static interface OnDpsRefreshListener
			extends OnRefreshListener
	{
		void refreshUiShown();

		void refreshUiHidden();
	}

	private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		// Axis lock for the current gesture; both flags are reset in onDown, and at most one
		// becomes true, on the first canScroll call.
		private boolean inScrollVerticalState = false;

		private boolean inScrollHorizontalState = false;

		private long _downTime = 0;

		// Last position fed to the base layout; scroll deltas are applied relative to it, and onUp
		// resets it to the origin.
		private Vector2D _latestPosition = new Vector2D(0, 0);

		// True once the base layout has claimed the gesture, after which events go to its
		// onTouchEvent instead of its interception check.
		private boolean _isIntercepted = false;

		// Copy of the delta offered in the last canScroll call; doScroll compares against it, so
		// canScroll must run before doScroll, since this starts null.
		private Vector2D _suggestedDelta = null;

		// Whether the synthetic stream has been closed with an up event; it starts true so that no
		// up is sent before a down.
		private boolean _upSent = true;

		@Override
		public boolean onDown(MotionEvent e)
		{
			inScrollVerticalState = false;
			inScrollHorizontalState = false;
			_upSent = false;

			// We need to keep the first motion of this gesture, so that we can replay
			// it to make `SwipeRefreshLayout` happy, if it intercepts the touch
			_downTime = e.getDownTime();
			final MotionEvent down = MotionEvent.obtain(this._downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, e.getX(), e.getY(), 0);
			// Routing through processMotionEvent also records the start position that later scroll
			// deltas are subtracted from.
			processMotionEvent(down);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public boolean onUp(MotionEvent ev)
		{
			// Simulate on UP event, if we haven't yet
			if (!_upSent)
			{
				_upSent = true;
				final MotionEvent up = MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0);
				processMotionEvent(up);
			}

			// While a refresh is running the UI stays up; otherwise the listener is told it is
			// hidden.
			if (!isRefreshing())
			{
				_listener.refreshUiHidden();
			}

			// Clears the per-gesture state so the next onDown starts from the origin with no
			// interception.
			_downTime = 0;
			_latestPosition.set(0, 0);
			_isIntercepted = false;
			return true;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D scrollDelta)
		{
			// The first delta picks the axis; ties go to vertical. For example, (5, 3) locks
			// horizontal, while (3, 3) or (0, 0) lock vertical.
			if (!inScrollHorizontalState && !inScrollVerticalState)
			{
				if (Math.abs(scrollDelta.x) > Math.abs(scrollDelta.y))
					inScrollHorizontalState = true;
				else
					inScrollVerticalState = true;
			}

			ScrollDescriptor sd;
			if (inScrollHorizontalState)
			{
				// Horizontal gestures are declined by returning null.
				sd = null;
			}
			else
			{
				// A vertical scroll claims the whole delta as consumed and keeps a copy for
				// doScroll to compare.
				sd = new ScrollDescriptor();
				sd.delta.x = scrollDelta.x;
				sd.delta.y = scrollDelta.y;
				sd.consumed.x = scrollDelta.x;
				sd.consumed.y = scrollDelta.y;
				_suggestedDelta = new Vector2D(sd.delta);
			}

			return sd;
		}

		@Override
		public Vector2D allowScroll(Vector2D scrollDelta)
		{
			return scrollDelta;
		}

		@Override
		public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor)
		{
			// A delta that differs from the one offered in canScroll is treated as the gesture
			// being intercepted.
			final boolean isBeingIntercepted = !_suggestedDelta.equals(delta);

			final long time = SystemClock.uptimeMillis();
			// The synthetic finger moves opposite to the scroll delta. Starting from (0, 100), a
			// delta of (0, -20) gives y = 120, a downward pull.
			float x = _latestPosition.x - delta.x;
			float y = _latestPosition.y - delta.y;
			if (isBeingIntercepted)
			{
				// Closes the synthetic stream with an up so the base layout ends its drag, then
				// reports the UI hidden and clears interception so a later stream starts at the
				// interception check again.
				final MotionEvent endMotionEvent = MotionEvent.obtain(_downTime, time, MotionEvent.ACTION_UP, x, y, 0);
				processMotionEvent(endMotionEvent);

				_listener.refreshUiHidden();

				_upSent = true;
				_isIntercepted = false;
			}
			else
			{
				// After an interruption, a fresh down at the last position reopens the stream
				// before the move.
				if (_upSent)
				{
					_upSent = false;
					final MotionEvent startMotionEvent = MotionEvent.obtain(_downTime, time, MotionEvent.ACTION_DOWN, _latestPosition.x, _latestPosition.y, 0);
					processMotionEvent(startMotionEvent);
				}

				final MotionEvent midMotionEvent = MotionEvent.obtain(_downTime, time, MotionEvent.ACTION_MOVE, x, y, 0);
				processMotionEvent(midMotionEvent);
			}

			return scroll;
		}

		private void processMotionEvent(MotionEvent e)
		{
			_latestPosition.set(Math.round(e.getX()), Math.round(e.getY()));
			// Calls the super implementations directly because this class's overrides return
			// false; refreshUiShown fires once, when interception first succeeds.
			if (_isIntercepted)
			{
				DpsSwipeRefreshView.super.onTouchEvent(e);
			}
			else if (DpsSwipeRefreshView.super.onInterceptTouchEvent(e))
			{
				_isIntercepted = true;
				_listener.refreshUiShown();
			}
		}
	};

	private OnDpsRefreshListener _listener;


	public DpsSwipeRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}


	/**
	 * Reporting that no child can scroll up lets the base layout begin a pull at any point.
	 */
	@Override
	public boolean canChildScrollUp()
	{
		return false;
	}

	/**
	 * Real touches are ignored; the layout is driven only by the events that the gesture listener
	 * builds.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return this._gestureListener;
	}

	/**
	 * The base layout receives any listener, but only an OnDpsRefreshListener also gets the shown
	 * and hidden notices.
	 */
	@Override
	public void setOnRefreshListener(OnRefreshListener listener)
	{
		super.setOnRefreshListener(listener);

		if (listener instanceof OnDpsRefreshListener)
		{
			_listener = (OnDpsRefreshListener)listener;
		}
	}
}
