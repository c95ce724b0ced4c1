package com.cytaza.android2.collectionview.gesture;

/**
 * Interface that allows its implementers to force the visible state.
 */
public interface VisibilityOverrider {

	/**
	 * Whether or not this object is currently acting visible.
	 * @return True if visible, false if not.
	 */
	public boolean actingVisible();
}
