/*
 * Builds ARGB color ints from color strings, replacing the parsed alpha with a given one, or swaps
 * either the color or the alpha of an existing int while keeping the other part.
 */
package com.cytaza.android2.utils;

import android.graphics.Color;

public class ColorUtils {

    public static int parseColor(final String color, final double alpha) {
        // Alpha is clamped to 0 to 1, scaled to 255 and truncated: 0.5 gives 127, 1.4 gives 255
        // and -1 gives 0.
        int corrected_alpha = (int) (Math.max(Math.min(alpha, 1.0), 0.0) * 255.0);
        return parseColor(color, corrected_alpha);
    }

    public static int parseColor(final String color, final int alpha) {
        int opaque_color = Color.parseColor(color);

        return Color.argb(
                alpha,
                Color.red(opaque_color),
                Color.green(opaque_color),
                Color.blue(opaque_color)
        );
    }

    public static int setColor(final int existingColor, final String color) {
        return parseColor(color, Color.alpha(existingColor));
    }

    public static int setAlpha(final int existingColor, final double alpha) {
        int corrected_alpha = (int) (Math.max(Math.min(alpha, 1.0), 0.0) * 255.0);
        return Color.argb(
                corrected_alpha,
                Color.red(existingColor),
                Color.green(existingColor),
                Color.blue(existingColor)
        );
    }
}
