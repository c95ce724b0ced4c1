/*
 * Link overlay: the target uri with its description, up and down state images given as source and
 * uri, and flags for confirming navigation and opening inside the app.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

public class HyperlinkOverlay extends Overlay {

	public Uri uri;
	public String uriDescription;
	public String downStateAssetSource;
	public Uri downStateAssetUri;
	public String upStateAssetSource;
	public Uri upStateAssetUri;
	public boolean requestNavigationConfirmation = false;
	public boolean openInApplication = false;

	public HyperlinkOverlay(String id) {
		super(id);
	}

}
