/*
 * Frame sequence overlay: an ordered asset list played at a frame rate of 16 by default. It has
 * toggles for circular viewing, swipe and tap, optional auto start after a delay, a loop count,
 * and reversed order.
 */
package com.cytaza.android2.articlemodel;

import java.util.List;

public class ImageSequenceOverlay extends Overlay {

	public List<Asset> assets;

	public boolean circularViewEnabled = true;

	public boolean swipeEnabled = true;

	public boolean tapEnabled = true;

	public float framesPerSecond = 16;

	public boolean autoStart = false;

	public int autoStartDelay = 0;

	public int loopCount = 0;

	// Stop at last image when auto playing.
	public boolean autoPlayStopAtLast = false;

	public boolean reverseImageOrder = false;

	public ImageSequenceOverlay(String id) {
		super(id);
	}
}
