/*
 * Sizes and reuses decoded bitmaps: the size estimate multiplies width, height and the bytes per
 * pixel of a config, which defaults to ARGB_8888.
 */
package com.cytaza.android2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }

    /**
     * The decoder is asked to write into the given bitmap's memory and return a mutable bitmap; an
     * inSampleSize of 2 decodes at half width and half height.
     */
    public BitmapFactory.Options createOptionsToRecycle(Bitmap bitmapToRecycle, int inSampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inBitmap = bitmapToRecycle;
        opts.inSampleSize = inSampleSize;
        opts.inMutable = true;
        return opts;
    }

    public int getEstimatedBitmapSizeInBytes(int width, int height) {
        return getEstimatedBitmapSizeInBytes(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Example: 100 by 50 pixels in RGB_565 gives 100 * 50 * 2 = 10000 bytes.
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config config) {
        return width * height * getBytesPerPixel(config);
    }

    public int getBytesPerPixel(Bitmap.Config config) {
        int pixels;

        switch (config) {
            case ALPHA_8:
                pixels = 1;
                break;

            case RGB_565:
                pixels = 2;
                break;

            case ARGB_4444:
                pixels = 2;

                // From API 19 on, ARGB_4444 is counted as 4 bytes per pixel
                if (Build.VERSION.SDK_INT >= 19) {
                    pixels = 4;
                }

                break;

            case ARGB_8888:
                pixels = 4;
                break;

            // Configs other than these four throw, so callers must pass only these.
            default:
                throw new IllegalArgumentException("Unsupported config: " + config);
        }

        return pixels;
    }
}
