package com.cytaza.android2.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;

/**
 * RecyclerView driven by the DPS gesture system. Inside an activity window it ignores platform
 * touch dispatch and scrolls vertically through its gesture listener, so the gestures it does not
 * use reach the views around it. Elsewhere, for example in a dialog, it handles touches itself.
 */
public class DpsRecyclerView extends RecyclerView implements HasOnGestureListener
{
	private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		/** Axis of the current gesture: 0 undecided, 1 vertical, -1 horizontal or not scrollable. */
		private int _axis = 0;

		private boolean _scrolled = false;

		@Override
		public boolean onDown(MotionEvent e)
		{
			stopScroll();
			_axis = 0;
			_scrolled = false;
			return true;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta)
		{
			// The first delta fixes the axis; equal magnitudes count as vertical.
			if (_axis == 0)
			{
				_axis = Math.abs(delta.x) <= Math.abs(delta.y) && canScrollVertically() ? 1 : -1;
			}
			if (_axis != 1)
			{
				return null;
			}
			final int offset = computeVerticalScrollOffset();
			final int max = Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
			final ScrollDescriptor descriptor = new ScrollDescriptor();
			descriptor.delta.set(delta.x, delta.y);
			descriptor.consumed.set(0, Math.max(0, Math.min(max, offset + delta.y)) - offset);
			return descriptor;
		}

		@Override
		public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor)
		{
			if (scroll.y != 0)
			{
				scrollBy(0, scroll.y);
				_scrolled = true;
			}
			return scroll;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// The finger's velocity is the opposite of the content's.
			return _axis == 1 && fling(0, Math.round(-velocityY));
		}

		@Override
		public boolean onUp(MotionEvent e)
		{
			if (_scrolled)
			{
				_scrolled = false;
				trackScroll();
			}
			return false;
		}

		@Override
		public void onCancel()
		{
			onUp(null);
		}
	};

	public DpsRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Whether this view takes part in vertical gestures.
	 */
	protected boolean canScrollVertically()
	{
		return getLayoutManager() != null && getLayoutManager().canScrollVertically();
	}

	/**
	 * Called when a user scroll of this view ends.
	 */
	protected void trackScroll()
	{
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		return !isInActivityWindow() && super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		return !isInActivityWindow() && super.onTouchEvent(e);
	}

	/** True when this view sits in its activity's own window, whose touches feed the DPS gestures. */
	private boolean isInActivityWindow()
	{
		Context context = getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper)
		{
			context = ((ContextWrapper)context).getBaseContext();
		}
		return context instanceof Activity && getRootView() == ((Activity)context).getWindow().getDecorView();
	}
}
