package com.cytaza.android2.articlemodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The chunk grid is unallocated by default, while children starts empty.
 */
public class ScrollableFrameOverlay extends BindableOverlay {

	public boolean showScrollIndicators = true;
	public boolean allowVerticalScroll = false;
	public boolean allowHorizontalScroll = false;
	/**
	 * Null until set; both scroll directions are also off by default.
	 */
	public Rect scrollableBounds = null;

	// Two-dimensional grid of overlay lists for chunked rendering.
	// The contents of these overlay lists must be a subset of the total list of
	// overlays.
	public Overlay overlayChunkGrid[][][];

	// The list of child overlays
	public final List<Overlay> children = new ArrayList<>();

	public ScrollableFrameOverlay(String id) {
		super(id);
	}

}
