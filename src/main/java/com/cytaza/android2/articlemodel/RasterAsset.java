/*
 * Asset type for raster images, with nothing added to the base fields.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

public class RasterAsset extends Asset {

	public RasterAsset(Uri uri, String source, Dimension size) {
		super(uri, source, size);
	}
}
