// Stand-in for the outside PDF reader SDK, which no registry serves: receives a rendered page (status 0 ok, 1 failed, 5 timed out, 6 aborted, 7 out of memory).
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IPdfDocumentAdviseSink {
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
