/*
 * Unboxes nullable wrappers, substituting false for a null Boolean and -1 for a null Integer or
 * Float.
 */
package com.cytaza.android2.utils;

public class PrimitiveUtils {
    public static boolean safeAssign(final Boolean b) {
        return (b != null) ? b : false;
    }

    public static int safeAssign(final Integer i) {
        return (i != null) ? i : -1;
    }

    public static float safeAssign(final Float f) {
        return (f != null) ? f : -1;
    }
}
