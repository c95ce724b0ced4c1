/*
 * Video overlay settings: source and uri, in-context versus fullscreen playback, whether controls
 * show at first, auto start after a delay, hiding when playback ends, and whether pausing is
 * allowed.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

public class VideoOverlay extends Overlay {

	public Uri uri;
	public String source;
	public boolean playInContext = true; // Else fullscreen
	public boolean showControlsByDefault = false;
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	public boolean hideWhenFinishedPlaying = true; // Not fullscreen
	public boolean allowPause = true;

	public VideoOverlay(String id) {
		super(id);
	}

}
