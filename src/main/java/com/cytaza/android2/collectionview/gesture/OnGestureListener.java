package com.cytaza.android2.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener for the gestures the central {@link DpsGestureDetector} recognises. A view takes part by
 * implementing {@link HasOnGestureListener}; only listeners whose {@link #onDown} returns true get
 * the later callbacks of that gesture.
 * <p>
 * Scrolling is negotiated per move, innermost target first. Deltas follow the platform's scroll
 * convention: a finger moving up by 20px gives {@code delta.y == 20}.
 * <ol>
 * <li>{@link #canScroll} is offered the part of the move not yet used by inner targets. It returns
 * null to stay out of the move, or a descriptor whose {@code consumed} is the part it wants.</li>
 * <li>Every outer target may reduce that part in {@link #allowScroll}.</li>
 * <li>{@link #doScroll} gets the whole move, the part granted, and the descriptor, and returns the
 * part it used.</li>
 * </ol>
 */
public interface OnGestureListener
{
	boolean onDown(MotionEvent e);

	/** The pointer went up; every target gets it. */
	boolean onUp(MotionEvent e);

	void onShowPress(MotionEvent e);

	boolean onSingleTapUp(MotionEvent e);

	void onLongPress(MotionEvent e);

	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	/** The gesture was cancelled; every target gets it instead of {@link #onUp}. */
	void onCancel();

	ScrollDescriptor canScroll(Vector2D delta);

	Vector2D allowScroll(Vector2D delta);

	Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor);

	/**
	 * Takes part in nothing: every callback returns false or null, and outer scrolls are allowed.
	 */
	public static class SimpleOnGestureListener implements OnGestureListener, GestureDetector.OnDoubleTapListener
	{
		@Override
		public boolean onDown(MotionEvent e) { return false; }

		@Override
		public boolean onUp(MotionEvent e) { return false; }

		@Override
		public void onShowPress(MotionEvent e) { }

		@Override
		public boolean onSingleTapUp(MotionEvent e) { return false; }

		@Override
		public void onLongPress(MotionEvent e) { }

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

		@Override
		public void onCancel() { }

		@Override
		public ScrollDescriptor canScroll(Vector2D delta) { return null; }

		@Override
		public Vector2D allowScroll(Vector2D delta) { return delta; }

		@Override
		public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) { return new Vector2D(0, 0); }

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) { return false; }

		@Override
		public boolean onDoubleTap(MotionEvent e) { return false; }

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) { return false; }
	}

	/** An integer 2D vector, compared by value. */
	public static class Vector2D
	{
		public int x;
		public int y;

		public Vector2D(int x, int y)
		{
			this.x = x;
			this.y = y;
		}

		public Vector2D(Vector2D other)
		{
			this(other.x, other.y);
		}

		public void set(int x, int y)
		{
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof Vector2D && ((Vector2D)o).x == x && ((Vector2D)o).y == y;
		}

		@Override
		public int hashCode()
		{
			return 31 * x + y;
		}
	}

	/** A target's answer to {@link #canScroll}: the delta it was offered and the part it wants. */
	public static class ScrollDescriptor
	{
		public Vector2D delta = new Vector2D(0, 0);
		public Vector2D consumed = new Vector2D(0, 0);
	}
}
