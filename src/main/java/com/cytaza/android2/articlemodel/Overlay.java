package com.cytaza.android2.articlemodel;

import android.graphics.Rect;

public abstract class Overlay {

	public String id;

	/** The bounds of the overlay relative to the tile area */
	public Rect bounds;

	public String contentDescriptionForAutomation;

	/**
	 * Only subclasses can create overlays; id is stored as given, even null.
	 */
	protected Overlay(String id) {
		this.id = id;
	}
}
