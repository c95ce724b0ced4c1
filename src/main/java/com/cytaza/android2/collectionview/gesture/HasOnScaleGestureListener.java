package com.cytaza.android2.collectionview.gesture;

import android.view.ScaleGestureDetector;

/**
 * Interface that indicates that an object has a ScaleGestureDetector.OnScaleGestureListener associated with it.
 * See {@code OnScaleGestureListener} and {@code ScaleGestureDetector}.
 * @see android.view.ScaleGestureDetector.OnScaleGestureListener
 */
public interface HasOnScaleGestureListener {

	/**
	 * Returns an object that implements ScaleGestureDetector.OnScaleGestureListener.
	 * @return The object that implements the ScaleGestureDetector.OnScaleGestureListener
	 * @see android.view.ScaleGestureDetector.OnScaleGestureListener
	 */
	public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener();
}
