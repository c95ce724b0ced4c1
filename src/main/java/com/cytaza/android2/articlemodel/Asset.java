/*
 * Base for assets located by a uri. The constructor asserts that the uri is non-null, but the
 * check only runs when Java assertions are enabled.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

public abstract class Asset {

	public Uri uri;
	public String source;
	public Dimension size;

	public Asset(Uri uri, String source, Dimension size) {
		assert uri != null;

		this.uri = uri;
		this.source = source;
		this.size = size;
	}
}
