package com.cytaza.android2.collectionview.gesture;

/**
 * Interface that indicates that an object has an {@code OnGestureListener} associated with it.
 */
public interface HasOnGestureListener {

	/**
	 * Returns the gesture listener associated with this object.
	 * @return The OnGestureListener of this object
	 */
	public OnGestureListener getOnGestureListener();
}
