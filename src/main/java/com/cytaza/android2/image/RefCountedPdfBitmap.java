package com.cytaza.android2.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * Adds a crop box. toPdf copies the scaling factor and viewport, but a new wrapper always starts
 * with no crop box.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    private Rect _cropBox = null;
    private long _renderedDur = 0;

    /**
     * Ctor.
     * @param bmp Bitmap being wrapped by this reference counted bitmap.
     * @param options BitmapFactory options used to created the bitmap.
     * @param pool Pool from which this bitmap is being created. If this parameter is not null,
     *             it will be used to pool this bitmap when its reference count reaches 0.
     */
    public RefCountedPdfBitmap(Bitmap bmp, BitmapFactory.Options options, BitmapPool pool) {
        super(bmp, options, pool);
    }


    /**
     * Sets the crop box for this bitmap
     * @param rect Crop to apply when drawing this bitmap
     */
    public synchronized void setCropBox(Rect rect) {
        // Guarded by the same monitor as getBitmap and release in the base class.
        this._cropBox = rect;
    }


    /**
     * Gets the crop box for this bitmap
     * @return Crop box applied to this bitmap
     */
    public synchronized Rect getCropBox() {
        return this._cropBox;
    }
}
