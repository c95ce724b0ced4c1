// Stand-in for the outside PDF reader SDK, which no registry serves: its debug bitmap dump is not available, so it only logs.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.util.Log;

public final class ARUtils {
    private ARUtils() {}

    public static void saveBitmapToSdCard(int index, Bitmap bitmap) {
        Log.w("ReaderStandIn", "Bitmap " + index + " not saved: no PDF reader library");
    }
}
