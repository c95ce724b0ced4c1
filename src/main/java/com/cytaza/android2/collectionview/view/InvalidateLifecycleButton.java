/*
 * An image button whose click tells the injected MemoryManager that lifecycle windows were
 * invalidated. While custom gestures are enabled, onTouchEvent refuses raw touches, and clicks
 * come only from the gesture listener's single tap, which calls performClick. When they are
 * disabled, the standard ImageView touch handling runs.
 */
package com.cytaza.android2.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.content.MemoryManager;

import javax.inject.Inject;

public class InvalidateLifecycleButton extends ImageView implements HasOnGestureListener
{
	@Inject
	MemoryManager _memoryManager;

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Accepts the gesture from its start by returning true.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// performClick runs the click listener set in the constructor.
			return performClick();
		}
	};

	private boolean _customGesturesEnabled = true;

	public InvalidateLifecycleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Injection happens here, before any click can reach the listener that uses
		// _memoryManager.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_memoryManager.onLifecycleWindowsInvalidated();
			}
		});
	}

	public void setCustomGesturesEnabled(boolean customGesturesEnabled)
	{
		this._customGesturesEnabled = customGesturesEnabled;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return this._gestureListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With custom gestures off, normal view touch handling, including clicks, applies.
		if (!_customGesturesEnabled)
		{
			return super.onTouchEvent(event);
		}

		return false;
	}
}
