/*
 * Asset type for HTML content, with nothing added to the base fields.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

public class HtmlAsset extends Asset {

	public HtmlAsset(Uri uri, String source, Dimension size) {
		super(uri, source, size);
	}
}
