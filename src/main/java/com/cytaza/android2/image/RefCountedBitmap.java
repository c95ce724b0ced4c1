package com.cytaza.android2.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * Wraps a bitmap with a count that starts at 1 for the creator. At 0 the bitmap goes back to the
 * pool or is recycled, and the wrapper stops holding it.
 */
public class RefCountedBitmap {
    private int _referenceCount = 1;
    private Bitmap _bitmap;
    private Rect _viewport = null;
    private float _scalingFactor = 1f;
    private final BitmapPool _pool;
    private BitmapFactory.Options _options;

    /**
     * Ctor.
     * @param bmp Bitmap being wrapped by this reference counted bitmap.
     * @param options BitmapFactory options used to created the bitmap.
     * @param pool Pool from which this bitmap is being created. If this parameter is not null,
     *             it will be used to pool this bitmap when its reference count reaches 0.
     */
    public RefCountedBitmap(Bitmap bmp, BitmapFactory.Options options, BitmapPool pool) {
        // pool may be null, in which case release recycles the bitmap directly.
        if (bmp == null) {
            throw new NullPointerException("Must pass in a non-null bitmap!");
        }
        this._bitmap = bmp;
        this._options = options;
        this._pool = pool;
    }


    /**
     * Gets the bitmap object being wrapped by this class.
     * @return Bitmap object passed to the constructor.
     */
    public synchronized Bitmap getBitmap() {
        return this._bitmap;
    }


    /**
     * Releases this bitmap so that its reference count decrements.
     * Once it reaches 0 the bitmap is returned to the pool or recycled.
     */
    public synchronized void release() {
        // Once the count has reached 0, every further call throws.
        if (this._referenceCount == 0) {
            throw new IllegalStateException("Cannot release a bitmap that has already reached a reference count of 0!");
        }
        this._referenceCount--;
        // _bitmap is null after toPdf, so a released source wrapper neither pools nor recycles the
        // bitmap its PDF copy now owns.
        if (this._referenceCount == 0 && this._bitmap != null) {
            boolean needsRecycling = true;
            if (this._pool != null) {
                // If a bitmap was allocated from the pool, we can attempt to pool it again.
                final boolean pooled = this._pool.returnBitmap(this._bitmap, this._options);
                // If pooling fails, just let the bitmap be recycled.
                needsRecycling = !pooled;
            }
            if (needsRecycling) {
                this._bitmap.recycle();
            }
            // Set bitmap to null so that calls to getBitmap will no longer return a valid bitmap
            // object (which is correct behavior since it was either returned back to the pool or
            // has been recycled and can no longer be used).
            this._bitmap = null;
        }
    }


    /**
     * Set the options object on the bitmap
     */
    public void setOptions(BitmapFactory.Options options) {
        // These options decide on release whether the bitmap is pooled: null options or an
        // inSampleSize other than 1 mean it is recycled.
        this._options = options;
    }


    /**
     * Sets the viewport associated with this bitmap.
     * @param viewport Viewport to set. Null should be used to reset it.
     */
    public void setViewport(Rect viewport) {
        this._viewport = viewport;
    }


    /**
     * Gets the current viewport associated with this bitmap.
     * @return Current viewport or null.
     */
    public Rect getViewport() {
        return this._viewport;
    }


    /**
     * Sets the scaling factor of this render.
     * @param scalingFactor New scaling factor of this render.
     */
    public void setScalingFactor(float scalingFactor) {
        this._scalingFactor = scalingFactor;
    }


    /**
     * Gets the scaling factor of this render.
     * @return Scaling factor of this render.
     */
    public float getScalingFactor() {
        return this._scalingFactor;
    }


    /**
     * Converts a normal ref-counted bitmap into a pdf ref-counted bitmap
     * @return RefCountedPdfBitmap disavowing its reference to the base ref counted bitmap;
     *         the conversion will have transferred the reference from it's underlying class such that
     *         the original bitmap instance will have a null reference to the underlying bitmap anyway.
     */
    public RefCountedPdfBitmap toPdf() {
        // Must run while _bitmap is non-null, or the new wrapper's constructor throws
        // NullPointerException. The copy starts at count 1 and shares this wrapper's options and
        // pool.
        final RefCountedPdfBitmap refPdfBitmap = new RefCountedPdfBitmap(this._bitmap, this._options, this._pool);
        refPdfBitmap.setScalingFactor(this._scalingFactor);
        refPdfBitmap.setViewport(this._viewport);
        // Set bitmap to null so that calls to getBitmap will no longer return a valid bitmap object
        // (Since the PDF version of this bitmap instances holds onto the reference)
        this._bitmap = null;
        // This wrapper keeps its count but no bitmap, so its own release afterwards only
        // decrements.
        return refPdfBitmap;
    }
}
