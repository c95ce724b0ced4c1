// Stand-in for the outside PDF reader SDK, which no registry serves: cannot be created, as its native library is not there.
package com.adobe.reader;

import android.content.Context;

import com.cytaza.android2.pdf.TetraPdfLibrary;

public class ARViewer {
    public ARViewer(Context context, TetraPdfLibrary library) {
        throw new UnsupportedOperationException("No native PDF reader library");
    }

    public void postToWorkerThread(Runnable runnable) {}
    public void trimCache(ARDocViewManager docViewManagerExcluded) {}
}
