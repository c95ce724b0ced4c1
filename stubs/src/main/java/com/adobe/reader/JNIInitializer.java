// Stand-in for the outside PDF reader SDK, which no registry serves: its native library is not there, so initialization always fails.
package com.adobe.reader;

import android.util.Log;

public final class JNIInitializer {
    private JNIInitializer() {}

    public static boolean ensureInit(String nativeLibPath) {
        Log.w("ReaderStandIn", "No native PDF reader library (" + nativeLibPath + ")");
        return false;
    }
}
