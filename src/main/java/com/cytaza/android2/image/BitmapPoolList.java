package com.cytaza.android2.image;

import android.graphics.Bitmap;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of reusable bitmaps for a given dimension.
 */
public class BitmapPoolList {
    private Time _lastAccessTime = new Time();
    private List<Bitmap> _bitmaps = new ArrayList<Bitmap>();


    /**
     * Ctor.
     */
    public BitmapPoolList() {
        this._lastAccessTime.setToNow();
    }


    /**
     * Gets a bitmap from the bitmap pool.
     * @return Bitmap
     */
    public synchronized Bitmap getBitmap() {
        Bitmap bmp;
        if (this._bitmaps.size() > 0) {
            // Index 0 holds the most recently returned bitmap, so the list hands out last-in,
            // first-out.
            bmp = this._bitmaps.remove(0);
        } else {
            bmp = null;
        }
        // Access time moves only on a hit; a miss leaves the list's trim priority unchanged.
        if (bmp != null) {
            // Update the access time for this list when a bitmap is returned back from the list
            this._lastAccessTime.setToNow();
        }
        return bmp;
    }


    /**
     * Put a bitmap back in the list.
     * @param bmp Bitmap to be returned to the pool.
     * @return True if bitmap was successfully added to the pool; otherwise false.
     */
    public synchronized boolean returnBitmap(Bitmap bmp) {
        boolean success = false;
        // A null bitmap is ignored and gives false.
        if (bmp != null) {
            if (bmp.isMutable()) {
                // Clears every pixel to 0 so a reused bitmap starts fully transparent.
                bmp.eraseColor(0);
                // Insert at the front so the most recently returned bitmap is handed out first.
                this._bitmaps.add(0, bmp);
                this._lastAccessTime.setToNow();
                success = true;
            } else {
                // We should never return non-mutable bitmaps to the pool since this would mean the
                // bitmap is a decoded bitmap that was not created to be reused.
                throw new IllegalArgumentException("Bitmap must be mutable!");
            }
        }
        return success;
    }


    /**
     * Gets the last acces time for this list.
     * @return Last access time.
     */
    public Time getLastAccessTime() {
        // Returns the list's own Time object, which later get and return calls update in place.
        // This read is not synchronized.
        return this._lastAccessTime;
    }


    /**
     * Drain the bitmap pool.
     * @return Total number of bytes drained.
     */
    public synchronized int drain() {
        // Recycles every bitmap, so none may still be in use elsewhere when this runs.
        int byteDrained = 0;
        for (final Iterator<Bitmap> iter = this._bitmaps.iterator(); iter.hasNext(); ) {
            final Bitmap bmp = iter.next();
            byteDrained += bmp.getByteCount();
            bmp.recycle();
            iter.remove();
        }
        this._bitmaps.clear();
        return byteDrained;
    }


    /**
     * Trim the list of bitmaps.
     * @param bytesToBeTrimmed Total number of bytes that are to be trimmed.
     * @return Total number of bytes trimmed.
     */
    public synchronized int trim(int bytesToBeTrimmed) {
        int trimmedBytes = 0;
        // Removes from the front, newest first, and always recycles at least one bitmap from a
        // non-empty list, even when bytesToBeTrimmed is 0 or less.
        for (final Iterator<Bitmap> iter = this._bitmaps.iterator(); iter.hasNext(); ) {
            final Bitmap bmp = iter.next();
            trimmedBytes += bmp.getByteCount();
            bmp.recycle();
            iter.remove();
            // May overshoot. For example, 5,000,000 requested from 4,000,000-byte bitmaps recycles
            // two and returns 8,000,000.
            if (trimmedBytes >= bytesToBeTrimmed) {
                break;
            }
        }
        return trimmedBytes;
    }


    /**
     * Get the byte count from of all the bitmaps in the list that could be reused.
     * @return Number of bytes that are still available for reuse for the dimensions specified by this list.
     */
    public synchronized int getByteCount() {
        int byteCount = 0;
        for (final Bitmap bmp: this._bitmaps) {
            byteCount += bmp.getByteCount();
        }
        return byteCount;
    }


    /**
     * Determines if this bitmap is empty
     * @return True if this list is empty; otherwise false.
     */
    public synchronized boolean isEmpty() {
        return this._bitmaps.isEmpty();
    }
}
