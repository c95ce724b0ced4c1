/*
 * Asset for one page of a PDF. The source goes through PdfUtils.getSourceWithoutPageIndex before
 * it is stored, and the page number is kept separately in pageIndex.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

import com.cytaza.android2.utils.PdfUtils;

public class PdfAsset extends Asset {

	public int pageIndex = 0;

	public PdfAsset(Uri uri, String source, int pageIndex, Dimension size) {
		super(uri, PdfUtils.getSourceWithoutPageIndex(source), size);

		this.pageIndex = pageIndex;
	}
}
