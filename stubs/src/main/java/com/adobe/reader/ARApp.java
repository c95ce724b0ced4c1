// Stand-in for the outside PDF reader SDK, which no registry serves: without its native library there is no app state and an empty bitmap pool.
package com.adobe.reader;

import android.content.Context;

public final class ARApp {
    /** The reader's bitmap pool; with no native library it holds nothing. */
    public static final class BitmapPool {
        public void onNewPDFDocument() {}
        public void releaseResource() {}
    }

    private static final BitmapPool _bitmapPool = new BitmapPool();

    private ARApp() {}

    public static void init(Context context) {
        throw new UnsupportedOperationException("No native PDF reader library");
    }

    public static BitmapPool getBitmapPool() { return _bitmapPool; }
}
