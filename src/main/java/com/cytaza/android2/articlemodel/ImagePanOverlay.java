package com.cytaza.android2.articlemodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * The anchor point is relative, so 0.5,0.5 is the middle; initialViewport may stay null.
 */
public class ImagePanOverlay extends Overlay {

	public Asset asset;

	/**
	 * The initial viewport can be used to limit the panning space.
	 */
	public Rect initialViewport;

	/**
	 * Where on the screen the anchor point of the image must be, relative.
	 * The anchor point is dragged with the finger/mouse.
	 * The anchor point defaults to the exact center of the zoom.
	 */
	public PointF anchorPoint = new PointF(0.5f, 0.5f);


	public ImagePanOverlay(String id) {
		super(id);
	}
}
