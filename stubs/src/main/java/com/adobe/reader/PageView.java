// Stand-in for the outside PDF reader SDK, which no registry serves: with no native library every open or render reports failure (status 1).
package com.adobe.reader;

import com.cytaza.android2.pdf.PdfPageBitmapRequest;
import com.cytaza.android2.pdf.TetraPdfDocument;

public class PageView {
    private static final int STATUS_FAILED = 1;
    private final TetraPdfDocument _document;

    public PageView(TetraPdfDocument document) {
        _document = document;
    }

    public void openDocument(PdfPageBitmapRequest request) { getPageBitmap(request); }
    public void getPageBitmap(PdfPageBitmapRequest request) { _document.onPageBitmapReady(STATUS_FAILED, request.pageNum, null, null); }
    public void cancelGetPageBitmap() {}
    public void closeDocument() {}
}
