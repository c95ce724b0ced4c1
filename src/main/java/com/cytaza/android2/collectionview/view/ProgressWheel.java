/*
 * Draws a circular indicator as a faint full ring with a white arc over it: either an arc filled
 * clockwise from the top in proportion to a progress fraction clamped to 0..1, or a quarter arc
 * that spins. The setters only record a start, a target and a start time, then invalidate. onDraw
 * derives the shown progress from the elapsed time and keeps requesting frames until the 250 ms
 * animation ends, so progress moves only while the view is being drawn.
 */
package com.cytaza.android2.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator. Progress is a fraction from 0 to 1. A determinate wheel fills its
 * arc, animating on {@link #setProgress} and jumping on {@link #setImmediateProgress}; a wheel
 * declared with {@code android:indeterminate="true"} spins instead.
 */
public class ProgressWheel extends View
{
	private static final long ANIMATION_DURATION_MS = 250;
	private static final int DEFAULT_SIZE_DP = 48;

	private final boolean _determinate;
	private final Paint _rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF _bounds = new RectF();
	private float _progress = 0f;
	private float _startProgress = 0f;
	private float _targetProgress = 0f;
	/** Start time of the running progress animation, 0 when none runs. */
	private long _animationStart = 0;

	public ProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Read once: with no attributes at all (null) the wheel is determinate.
		_determinate = attrs == null || !attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "indeterminate", false);

		final float density = getResources().getDisplayMetrics().density;
		_rimPaint.setStyle(Paint.Style.STROKE);
		_rimPaint.setStrokeWidth(3 * density);
		_rimPaint.setColor(0x40ffffff);
		// Copying the rim paint gives the bar the same stroke style and width; only its color
		// differs.
		_barPaint.set(_rimPaint);
		_barPaint.setColor(0xffffffff);
	}

	public boolean isDeterminate()
	{
		return _determinate;
	}

	public void setImmediateProgress(float progress)
	{
		// All three values are set together, so a later setProgress animates from this value.
		_progress = _startProgress = _targetProgress = Math.max(0f, Math.min(1f, progress));
		_animationStart = 0;
		invalidate();
	}

	public void setProgress(float progress)
	{
		// Starts from the shown _progress, which mid-animation is the last drawn value, so
		// retargeting continues smoothly instead of jumping.
		_startProgress = _progress;
		_targetProgress = Math.max(0f, Math.min(1f, progress));
		_animationStart = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// For example, 96 px at density 2; resolveSize lets an EXACTLY or smaller AT_MOST spec
		// override it.
		final int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the stroke inside the square; with a 48 px square and
		// a 6 px stroke, the bounds run from 3 to 45.
		final float inset = _barPaint.getStrokeWidth() / 2;
		final float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		final float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		_bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
		canvas.drawArc(_bounds, 0, 360, false, _rimPaint);

		final long now = SystemClock.uptimeMillis();
		if (_determinate)
		{
			if (_animationStart != 0)
			{
				// For example, 125 ms after setProgress t is 0.5, so the arc sits halfway between
				// the start and the target.
				final float t = Math.min(1f, (now - _animationStart) / (float)ANIMATION_DURATION_MS);
				_progress = _startProgress + (_targetProgress - _startProgress) * t;
				if (t < 1f)
				{
					postInvalidateOnAnimation();
				}
				else
				{
					_animationStart = 0;
				}
			}
			canvas.drawArc(_bounds, -90, 360 * _progress, false, _barPaint);
		}
		else
		{
			// One turn per second.
			canvas.drawArc(_bounds, (now % 1000) * 0.36f - 90, 90, false, _barPaint);
			// Redraws every frame for as long as the view is drawn.
			postInvalidateOnAnimation();
		}
	}
}
