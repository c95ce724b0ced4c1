/*
 * Result of one page render: status, page number, bitmap and crop box, with -1 meaning unset.
 */
package com.cytaza.android2.pdf;

import android.graphics.Rect;

import com.cytaza.android2.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse
{
	public int status = -1;
	public int pageNum = -1;
	public RefCountedPdfBitmap refPdfBitmap = null;
	public Rect cropBox = null;
}
