/*
 * Map key that pairs a bitmap Dimension with a Bitmap.Config, so BitmapPool can group retained
 * bitmaps that are interchangeable for reuse.
 */
package com.cytaza.android2.image;

import android.graphics.Bitmap;

import com.cytaza.android2.articlemodel.Dimension;

public class BitmapPoolKey {
    private final Dimension _dimension;
    private final Bitmap.Config _config;


    public BitmapPoolKey(Dimension dimension, Bitmap.Config config) {
        this._dimension = dimension;
        this._config = config;
    }


    public Dimension getDimension() {
        return this._dimension;
    }


    public Bitmap.Config getConfig() {
        return this._config;
    }


    /**
     * Standard equals method override.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o instanceof BitmapPoolKey) {
            BitmapPoolKey rhs = (BitmapPoolKey)o;
            // Config is compared by identity, which is enough for enum constants, and dimension
            // equality goes to Dimension.equals.
            if (rhs == this || (this._config == rhs._config && this._dimension.equals(rhs._dimension))) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Standard hashCode method. Only the _config and _dimension is being accounted for.
     */
    @Override
    public int hashCode() {
        // Every ARGB_8888 key hashes to one constant whatever its size, so equals alone tells such
        // keys apart; other configs use the dimension hash.
        if (this._config == Bitmap.Config.ARGB_8888) {
            return 5476;
        } else {
            return this._dimension.hashCode() + 2738;
        }
    }
}
