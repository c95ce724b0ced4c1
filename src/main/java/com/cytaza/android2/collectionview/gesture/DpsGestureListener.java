/*
 * Receives the callbacks of the platform GestureDetector and ScaleGestureDetector that
 * DpsGestureDetector drives, and fans them out to the targets under the touch. setRoot must come
 * first; without a root, onDown finds no targets and only the external listener sees the down.
 * onDown rebuilds _targets, later callbacks read that list, and onCancel empties it. onScaleBegin
 * picks a single owner for the pinch, and scrolls are offered innermost first, with outer targets
 * able to limit what an inner one uses.
 */
package com.cytaza.android2.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.collectionview.gesture.OnGestureListener.ScrollDescriptor;
import com.cytaza.android2.collectionview.gesture.OnGestureListener.Vector2D;
import com.cytaza.android2.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Routes the gestures of {@link DpsGestureDetector} to the views under the touch. On each down it
 * hit-tests from the root for visible views implementing {@link HasOnGestureListener},
 * {@link HasOnDoubleTapListener} or {@link HasOnScaleGestureListener}, keeps those that accept the
 * down, and sends them the rest of the gesture, innermost first. Among overlapping siblings, the
 * topmost one that holds any target wins. The external listener gets the down and, when no target
 * took it, the confirmed tap.
 */
@Singleton
public class DpsGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener
{
	/**
	 * The listeners of one hit view. Any of them may be null.
	 */
	private static final class Target
	{
		final OnGestureListener gestures;
		final GestureDetector.OnDoubleTapListener taps;
		final ScaleGestureDetector.OnScaleGestureListener scales;

		Target(OnGestureListener gestures, GestureDetector.OnDoubleTapListener taps, ScaleGestureDetector.OnScaleGestureListener scales)
		{
			this.gestures = gestures;
			this.taps = taps;
			this.scales = scales;
		}
	}

	/**
	 * Held weakly so this singleton does not keep the view tree reachable.
	 */
	private WeakReference<View> _root = new WeakReference<View>(null);
	private OnGestureListener _externalListener = null;
	/** Targets of the current gesture, innermost first. Kept after the up for the delayed taps. */
	private final ArrayList<Target> _targets = new ArrayList<Target>();
	private ScaleGestureDetector.OnScaleGestureListener _scaleListener = null;
	/** Sub-pixel scroll carried to the next move. */
	private float _restX, _restY;

	@Inject
	public DpsGestureListener() {}

	public void setRoot(View root)
	{
		_root = new WeakReference<View>(root);
		_targets.clear();
	}

	public void setExternalOnGestureListener(OnGestureListener listener)
	{
		_externalListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Each down starts a fresh gesture, so the previous targets, pinch owner and scroll
		// remainder are dropped.
		_targets.clear();
		_scaleListener = null;
		_restX = _restY = 0;

		final ArrayList<View> hits = new ArrayList<View>();
		final View root = _root.get();
		if (root != null)
		{
			hitTest(root, e.getRawX(), e.getRawY(), hits);
		}

		boolean handled = false;
		// hits is outermost first, so walking it backwards builds _targets innermost first.
		for (int i = hits.size() - 1; i >= 0; i--)
		{
			final View view = hits.get(i);
			final OnGestureListener gestures = view instanceof HasOnGestureListener ? ((HasOnGestureListener)view).getOnGestureListener() : null;
			// A gesture listener that declines the down drops the whole view, including its tap
			// and scale listeners. A view with no gesture listener is still kept.
			if (gestures != null && !gestures.onDown(e))
			{
				continue;
			}
			// Uses the view's own listener if it has one, otherwise the gesture listener or the
			// view itself when that implements the needed interface.
			final GestureDetector.OnDoubleTapListener taps = view instanceof HasOnDoubleTapListener ? ((HasOnDoubleTapListener)view).getOnDoubleTapListener()
					: gestures instanceof GestureDetector.OnDoubleTapListener ? (GestureDetector.OnDoubleTapListener)gestures : null;
			final ScaleGestureDetector.OnScaleGestureListener scales = view instanceof HasOnScaleGestureListener ? ((HasOnScaleGestureListener)view).getOnScaleGestureListener()
					: view instanceof ScaleGestureDetector.OnScaleGestureListener ? (ScaleGestureDetector.OnScaleGestureListener)view : null;
			_targets.add(new Target(gestures, taps, scales));
			handled = true;
		}

		if (_externalListener != null)
		{
			handled |= _externalListener.onDown(e);
		}
		return handled;
	}

	/**
	 * Adds the targets at the screen point (x, y) under view to out, outermost first, and returns
	 * whether it found any.
	 */
	private static boolean hitTest(View view, float x, float y, ArrayList<View> out)
	{
		if (!UiUtils.childViewVisibilityTest(view) || !UiUtils.childViewHitTest(view, x, y))
		{
			return false;
		}
		// count marks where this subtree's hits begin, so the return tells whether anything at or
		// under view was added.
		final int count = out.size();
		if (view instanceof HasOnGestureListener || view instanceof HasOnDoubleTapListener || view instanceof HasOnScaleGestureListener)
		{
			out.add(view);
		}
		if (view instanceof ViewGroup)
		{
			final ViewGroup group = (ViewGroup)view;
			// Children are tried last to first, topmost in default drawing order first. The first
			// child subtree that yields a target stops the loop, so siblings beneath it get
			// nothing.
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				if (hitTest(group.getChildAt(i), x, y, out))
				{
					break;
				}
			}
		}
		return out.size() > count;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		for (Target target : _targets)
		{
			if (target.gestures != null)
			{
				target.gestures.onShowPress(e);
			}
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		for (Target target : _targets)
		{
			if (target.gestures != null && target.gestures.onSingleTapUp(e))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		for (Target target : _targets)
		{
			if (target.gestures != null)
			{
				target.gestures.onLongPress(e);
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		for (Target target : _targets)
		{
			if (target.gestures != null && target.gestures.onFling(e1, e2, velocityX, velocityY))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// A pinch moves its focus point; that is not a scroll.
		if (_scaleListener != null)
		{
			return false;
		}
		// Fractions carry over. For example, a _restX of 0.6 plus a distanceX of 0.7 gives 1.3, so
		// delta.x is 1 and 0.3 is kept. The cast truncates toward zero, so negative moves carry
		// the same way.
		_restX += distanceX;
		_restY += distanceY;
		final Vector2D delta = new Vector2D((int)_restX, (int)_restY);
		_restX -= delta.x;
		_restY -= delta.y;
		if (delta.x == 0 && delta.y == 0)
		{
			return false;
		}

		boolean handled = false;
		final Vector2D remaining = new Vector2D(delta);
		for (int i = 0; i < _targets.size(); i++)
		{
			final OnGestureListener listener = _targets.get(i).gestures;
			// canScroll gets a copy so it cannot change remaining. A null descriptor skips the
			// target.
			final ScrollDescriptor descriptor = listener == null ? null : listener.canScroll(new Vector2D(remaining));
			if (descriptor == null)
			{
				continue;
			}
			// The offer is clipped to the remaining delta and to its sign. For example, a
			// consumed.x of 15 against 10 remaining gives 10, and -3 against 10 gives 0.
			Vector2D allowed = new Vector2D(clamp(descriptor.consumed.x, remaining.x), clamp(descriptor.consumed.y, remaining.y));
			// Each outer target may shrink the allowance in turn. A null from any of them ends the
			// chain and becomes zero below.
			for (int j = i + 1; j < _targets.size() && allowed != null; j++)
			{
				if (_targets.get(j).gestures != null)
				{
					allowed = _targets.get(j).gestures.allowScroll(allowed);
				}
			}
			if (allowed == null)
			{
				allowed = new Vector2D(0, 0);
			}
			// doScroll receives the full delta, not only what remains. A null result counts the
			// whole allowance as used.
			Vector2D used = listener.doScroll(new Vector2D(delta), allowed, descriptor);
			if (used == null)
			{
				used = allowed;
			}
			// Outer targets see only what this one left.
			remaining.set(remaining.x - used.x, remaining.y - used.y);
			handled = true;
		}
		return handled;
	}

	/** Limits value to the range between 0 and limit. */
	private static int clamp(int value, int limit)
	{
		return limit >= 0 ? Math.max(0, Math.min(value, limit)) : Math.min(0, Math.max(value, limit));
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// The external listener is asked only when no target handled the confirmed tap.
		for (Target target : _targets)
		{
			if (target.taps != null && target.taps.onSingleTapConfirmed(e))
			{
				return true;
			}
		}
		return _externalListener instanceof GestureDetector.OnDoubleTapListener && ((GestureDetector.OnDoubleTapListener)_externalListener).onSingleTapConfirmed(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		for (Target target : _targets)
		{
			if (target.taps != null && target.taps.onDoubleTap(e))
			{
				return true;
			}
		}
		return false;
	}

	/** Called by the detector when the pointer goes up. */
	boolean onUp(MotionEvent e)
	{
		boolean handled = false;
		// Every target hears the up, not just the first to handle it.
		for (Target target : _targets)
		{
			if (target.gestures != null)
			{
				handled |= target.gestures.onUp(e);
			}
		}
		return handled;
	}

	/** Called by the detector when the gesture is cancelled. */
	void onCancel()
	{
		for (Target target : _targets)
		{
			if (target.gestures != null)
			{
				target.gestures.onCancel();
			}
		}
		// Cleared so that taps confirmed after a cancel reach no target.
		_targets.clear();
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// The first target that accepts the pinch owns it until onScaleEnd, and onScroll ignores
		// moves meanwhile.
		for (Target target : _targets)
		{
			if (target.scales != null && target.scales.onScaleBegin(detector))
			{
				_scaleListener = target.scales;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		return _scaleListener != null && _scaleListener.onScale(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		if (_scaleListener != null)
		{
			_scaleListener.onScaleEnd(detector);
			// Releasing the owner lets later moves of the same gesture scroll again.
			_scaleListener = null;
		}
	}
}
