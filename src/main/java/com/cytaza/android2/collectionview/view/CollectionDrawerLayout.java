package com.cytaza.android2.collectionview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * The collection activity's root. DrawerLayout would consume every touch its children leave; this
 * one keeps only those that start at the left screen edge, or that come while the drawer shows, so
 * all others reach the activity and its central gesture detector.
 */
public class CollectionDrawerLayout extends DrawerLayout
{
	private static final int SWIPE_OPEN_THRESHOLD_DP = 20;

	/** Width in px of the left screen edge from which a swipe opens the drawer. */
	public static int SWIPE_OPEN_THRESHOLD = SWIPE_OPEN_THRESHOLD_DP;

	private boolean _drawerGesture = false;

	public CollectionDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		SWIPE_OPEN_THRESHOLD = Math.round(SWIPE_OPEN_THRESHOLD_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			_drawerGesture = ev.getRawX() < SWIPE_OPEN_THRESHOLD || isDrawerVisible(Gravity.LEFT);
		}
		return _drawerGesture && super.onTouchEvent(ev);
	}
}
