/*
 * Web view overlay settings: the uri to load plus flags for a soft bottom, auto start with a
 * delay, a transparent background, user interaction, scaling content to fit and trusted content.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

public class WebviewOverlay extends Overlay {

	public Uri uri;

	public boolean hasSoftBottom = false;

	public boolean autoStart = false;

	public int autoStartDelay = 0;

	public boolean useTransparentBackground = false;

	public boolean userInteractionEnabled = true;

	public boolean scaleContentToFit = false;

	public boolean isTrustedContent = false;

	public WebviewOverlay(String id) {
		super(id);
	}
}
