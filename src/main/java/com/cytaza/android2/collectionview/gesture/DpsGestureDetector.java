package com.cytaza.android2.collectionview.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.cytaza.android2.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The central gesture detector. It gets every touch no view consumed, plus the events web views
 * hand over, in screen coordinates and on the UI thread. It recognises taps, double taps, long
 * presses, scrolls, flings and pinches and passes them to {@link DpsGestureListener}.
 */
@Singleton
public class DpsGestureDetector
{
	private final DpsGestureListener _listener;
	private GestureDetector _gestureDetector = null;
	private ScaleGestureDetector _scaleDetector = null;
	/** Set by web views while the central detector owns the current pointer. */
	private boolean _dpsHandlingPointer = false;

	@Inject
	public DpsGestureDetector(DpsGestureListener listener)
	{
		_listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Created on first use, so their handlers belong to the UI thread.
		if (_gestureDetector == null)
		{
			final Context context = MainApplication.getAppContext();
			_gestureDetector = new GestureDetector(context, _listener);
			_scaleDetector = new ScaleGestureDetector(context, _listener);
			// A double tap must not start a scale.
			_scaleDetector.setQuickScaleEnabled(false);
		}

		boolean handled = _scaleDetector.onTouchEvent(event);
		handled |= _gestureDetector.onTouchEvent(event);

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_UP:
				handled |= _listener.onUp(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				_listener.onCancel();
				break;
		}
		return handled;
	}

	public boolean isDpsHandlingPointer()
	{
		return _dpsHandlingPointer;
	}

	public void setDpsHandlingPointer(boolean dpsHandlingPointer)
	{
		_dpsHandlingPointer = dpsHandlingPointer;
	}

	/** Whether a pinch is in progress and a target accepted it. */
	public boolean isScaling()
	{
		return _scaleDetector != null && _scaleDetector.isInProgress();
	}
}
