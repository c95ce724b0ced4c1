package com.cytaza.android2.content.overlays;

import com.cytaza.android2.articlemodel.Overlay;

/**
 * A small interface that allows consumers to store abstract objects for overlays.
 */
public interface IOverlayDataStore {

	/**
	 * Retrieves data for the specified overlay.
	 */
	public Object retrieveDataForOverlay(Overlay overlay);

	/**
	 * Stores abstract data for the specified overlay.
	 */
	public void storeDataForOverlay(Overlay overlay, Object data);

}
