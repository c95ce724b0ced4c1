/*
 * Describes an audio overlay: where its sound comes from, whether it starts by itself after a
 * delay or keeps playing in the background, and asset lists for pause and play.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

import java.util.List;

public class AudioOverlay extends Overlay {

	public String source;
	public Uri uri;
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	public boolean continuePlayingInBackground = false;
	public List<Asset> pauseAssets;
	public List<Asset> playAssets;

	public AudioOverlay(String id) {
		super(id);
	}

}
