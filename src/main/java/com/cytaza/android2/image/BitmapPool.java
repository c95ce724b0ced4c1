package com.cytaza.android2.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.reader.ARUtils;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.DeviceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class responsible for pooling bitmaps.
 */
@Singleton
public class BitmapPool {
    /**
     * These fields are filled through the application graph inside the constructor, because the
     * constructor reads _deviceUtils before it returns.
     */
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    BitmapUtils _bitmapUtils;
    // Map of bitmaps that are no longer held by the view but that are being retained in case
    // they can be reused
    private Map<BitmapPoolKey, BitmapPoolList> _retainedBitmapMap = new HashMap<BitmapPoolKey, BitmapPoolList>();
    // Set of bitmaps that are being used by the view and have not been returned to the
    // pool. (To avoid bitmaps from being returned back to the pool more than once or bitmaps
    // that are not part of the pool to be added into the pool without being created by the pool)
    // Weak reference is used to allow bitmap to be garbage collected when a deployment is closed
    // and a new PDF is opened.
    private final Set<Bitmap> _weakReferencedBitmapSet = Collections.newSetFromMap(new WeakHashMap<Bitmap, Boolean>());
    // Max memory used by this bitmap pool
    private int _maxMemoryUsage = 0;
    // Totoal memory used by the bitmaps currently in the map
    private int _curMemoryRetained = 0;
    // Max memory used before trashing from bitmap pool when an image is requested. If after trashing
    // it still does not have enough memory, createBitmap still might fail and thrash the app.
    private final int _maxMemoryBeforeBitmapPoolDrain;

    /**
     * Ctor
     */
    @Inject
    public BitmapPool() {
        // Inject first, since both limits below come from _deviceUtils. getMaxMemory() is scaled
        // by 1024 * 1024, so it is taken as megabytes. For example, 256 MB gives a drain threshold
        // of about 214,748,000 bytes and a retained limit of 134,217,728 bytes.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Always drain the bitmap pool if the current memory usage is going to be more than this
        // limit (80% of the app memory).
        this._maxMemoryBeforeBitmapPoolDrain = (int)(this._deviceUtils.getMaxMemory() * 1024 * 1024 * 0.80f);

        // We allow the retained bitmaps to use up to 50% of the app memory.
        this._maxMemoryUsage = this._deviceUtils.getMaxMemory() * 1024 * 1024 / 2;
    }


    /**
     * Gets a bitmap from the pool, or creates a new one if none is available. May return null.
     * @param dimension Dimension of the bitmap.
     * @param config Configuration of the bitmap.
     * @param enforceMaxMemoryBeforeDrain If true, after draining the pool a new bitmap is only
     *                                    created if it fits within the memory limit.
     * @return Bitmap that matches the dimension specified, or null.
     */
    public synchronized RefCountedBitmap getBitmap(Dimension dimension, Bitmap.Config config,
                                                   boolean enforceMaxMemoryBeforeDrain) {
        // Returns null in three cases: no pooled bitmap matches and, with
        // enforceMaxMemoryBeforeDrain set, a new one would still cross the drain threshold after
        // draining; or createBitmap yields nothing.
        RefCountedBitmap refBitmap = null;
        // Lookup needs an exact match of width, height and config, so a pooled bitmap of any other
        // size is never handed out for this request.
        final BitmapPoolKey key = new BitmapPoolKey(dimension, config);
        BitmapPoolList list = this._retainedBitmapMap.get(key);
        Bitmap bmp;
        if (list != null) {
            bmp = list.getBitmap();
        } else {
            bmp = null;
        }
        // If a bitmap is available in the retained map, please use that one.
        if (bmp == null) {
            // canCreateBitmap measures whole-process memory, not the pool's own counters, so a
            // large retained pool can push a request into the drain branch.
            if (this.canCreateBitmap(dimension, config)) {
                // If a bitmap is cannot be retrieved from the retained map but can still be allocated
                // without exceeding memory limit, allocate it.
                DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return new bitmap", dimension.width, dimension.height, enforceMaxMemoryBeforeDrain, config);
                refBitmap = this.createBitmap(dimension, config);
            } else {
                // If a bitmap can no longer be allocated without exceeding the memory limit,
                // then its time to first drain the memory before trying again.
                this.drain();
                // drain() has recycled every retained bitmap of every size and requested a GC
                // before this check. The check is repeated so it sees the state after the drain.
                if (enforceMaxMemoryBeforeDrain) {
                    if (this.canCreateBitmap(dimension, config)) {
                        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return new bitmap", dimension.width, dimension.height, enforceMaxMemoryBeforeDrain, config);
                        refBitmap = this.createBitmap(dimension, config);
                    }
                } else {
                    // Enforcement of max memory limit is turned off, so allocate regardless.
                    refBitmap = this.createBitmap(dimension, config);
                }
            }
        } else {
            // A bitmap was retrieved from the retained map; reuse it.
            this._curMemoryRetained -= bmp.getByteCount();
            // The retained count was just reduced by this bitmap's size because it leaves the
            // pool. From here it is tracked only through the weak in-use set.
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return existing bitmap", dimension.width, dimension.height, enforceMaxMemoryBeforeDrain, config);
            // Null options make createRefCountedBitmap build them with createOptionsToRecycle(bmp,
            // 1), so the bitmap can be offered back to the pool on release.
            refBitmap = this.createRefCountedBitmap(bmp, null, false);
        }
        return refBitmap;
    }


    /**
     * Tests whether a bitmap with the requested properties exists in the pool
     * @param dimension Dimension of the bitmap
     * @param config Configuration of the bitmap
     * @return True if the bitmap could be returned without allocating; otherwise false
     */
    public synchronized boolean canGetBitmap(Dimension dimension, Bitmap.Config config) {
        // Only reports a pooled match. Unlike getBitmap, it changes no counters and allocates
        // nothing.
        final BitmapPoolKey key = new BitmapPoolKey(dimension, config);
        final BitmapPoolList list = this._retainedBitmapMap.get(key);
        // An emptied list stays in the map after getBitmap or trim, so the key being present is
        // not enough.
        final boolean allowed = list != null && !list.isEmpty();
        return allowed;
    }


    /**
     * Tests whether a bitmap has with requested dimensions could be created within tye memory limit
     * @param dimension Dimension of the bitmap
     * @param config Configuration of the bitmap
     * @return True if the bitmap could be created without exceeding memory limit; otherwise false
     */
    public synchronized boolean canCreateBitmap(Dimension dimension, Bitmap.Config config) {
        boolean allowed = false;
        // Process usage plus the estimate is compared with the drain threshold, and equality still
        // counts as allowed. For example, 200,000,000 used plus a 14,748,000-byte estimate against
        // a 214,748,000 threshold passes.
        int currentMemoryUsage = this._deviceUtils.getCurrentMemoryUsage();
        final long estimatedBitmapMemoryUsage = this._bitmapUtils.getEstimatedBitmapSizeInBytes(dimension.width, dimension.height, config);
        if ((currentMemoryUsage + estimatedBitmapMemoryUsage) <= this._maxMemoryBeforeBitmapPoolDrain) {
            allowed = true;
        }
        // The log arguments walk both the in-use set and every retained list on each call.
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.canCreateBitmap returns %b %d/%d/%d/%d", allowed, currentMemoryUsage, this._maxMemoryBeforeBitmapPoolDrain, this.getInUseBitmapByteCount(), this.getRetainedBitmapByteCount());
        return allowed;
    }


    /**
     * Tests whether a bitmap has with requested dimensions could be created within tye memory limit
     * @param width Width of the bitmap
     * @param height Height of the bitmap
     * @param config Configuration of the bitmap
     * @return True if the bitmap could be created without exceeding memory limit; otherwise false
     */
    public synchronized boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
        return this.canCreateBitmap(new Dimension(width, height), config);
    }


    /**
     * Wraps around an existing bitmap with a reference count to allow it to be pooled.
     * @param bitmap Bitmap to be wrapped.
     * @param options BitmapFactory options that created the bitmap if any.
     * @return Wrapped reference counted bitmap.
     */
    public synchronized RefCountedBitmap refCountBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        RefCountedBitmap refCountedBitmap = null;
        // Only subsampled bitmaps are wrapped here; with inSampleSize 1 this returns null. options
        // must be non-null whenever bitmap is. Because inSampleSize is not 1, releasing the
        // wrapper recycles the bitmap instead of pooling it.
        if (bitmap != null && options.inSampleSize != 1) {
            refCountedBitmap = this.createRefCountedBitmap(bitmap, options, false);
        }
        return refCountedBitmap;
    }


    /**
     * Wraps around an existing bitmap with a reference count to allow it to be pooled. This is for
     * PDF bitmaps only and is different from subsampled PDF bitmaps as PDF bitmaps may need cropping.
     * @param bitmap Bitmap to be wrapped
     * @param options BitmapFactory options that created the bitmap if any.
     * @return Wrapped reference counted bitmap.
     */
    public synchronized RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        RefCountedPdfBitmap refCountedBitmap = null;
        // The inverse of refCountBitmap: only bitmaps with inSampleSize 1 are wrapped, so they
        // stay poolable on release. options must be non-null whenever bitmap is.
        if (bitmap != null && options.inSampleSize == 1) {
            // The cast holds because the pdf flag makes createRefCountedBitmap build a
            // RefCountedPdfBitmap.
            refCountedBitmap = (RefCountedPdfBitmap)this.createRefCountedBitmap(bitmap, options, true);
        }
        return refCountedBitmap;
    }


    /**
     * Return back a bitmap to be reused
     * @param bitmap Bitmap to be returned back to the pool
     * @param options Bitmapfactory options associated with the bitmap being returned back. The
     *                bitmap is only pooled if this value is not null and its inSampleSize is 1.
     *                The bitmap must be non-null and mutable, otherwise the API will throw.
     * @return True if the bitmap was pooled. False if not because the options do not permit pooling.
     */
    public synchronized boolean returnBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        // Starts true and turns false only on the recycle path. Null or immutable bitmaps throw
        // instead of returning.
        boolean pooled = true;
        if (bitmap != null && bitmap.isMutable()) {
            final Dimension dim = new Dimension(bitmap.getWidth(), bitmap.getHeight());
            // Remove bitmap from weak referenced set. This is to prevent a bitmap being returned to
            // the pool more than once or to prevent a internally created bitmap from being added to
            // this pool.
            if (!this.removeWeakReferencedBitmap(bitmap)) {
                // A bitmap missing from the set is only logged; it is still pooled or recycled
                // below.
                DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.returnBitmap((%d, %d), %s) bitmap is NOT weak referenced by BitmapPool", dim.width, dim.height, bitmap.getConfig());
            }
            // Add the bitmap back into the retained map if appropriate
            if (options != null && options.inSampleSize == 1) {
                // The key uses the bitmap's actual size and config, so it is filed under what
                // getBitmap will later ask for.
                final BitmapPoolKey key = new BitmapPoolKey(dim, bitmap.getConfig());
                BitmapPoolList list = this._retainedBitmapMap.get(key);
                if (list == null) {
                    list = new BitmapPoolList();
                    this._retainedBitmapMap.put(key, list);
                }
                // The list clears the pixels and refreshes its access time, which makes this list
                // the least likely one for trim to pick.
                list.returnBitmap(bitmap);
                // The count is raised before trimming, so the returned bitmap itself counts toward
                // the limit. It may be recycled at once if its list is the only non-empty one.
                this._curMemoryRetained += bitmap.getByteCount();
                this.trim();
                DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.returnBitmap((%d, %d), %s)", dim.width, dim.height, bitmap.getConfig());
            } else {
                // These bitmaps may not be usable for reuse. Just recycle them so we don't have to wait for GC.
                pooled = false;
                // The bitmap is unusable from here, and the releasing wrapper drops its reference
                // too.
                bitmap.recycle();
            }
        } else {
            throw new IllegalArgumentException("BitmapPool.returnBitmap bitmap is null or is not mutable!");
        }
        return pooled;
    }


    /**
     * Drains the bitmap pool resulting in all the bitmaps being recycled.
     * @return Total bytes drained.
     */
    public synchronized int drain() {
        // Only bitmaps held in the retained lists are recycled; bitmaps still in the weak in-use
        // set are untouched.
        int byteDrained = 0;
        // Calculate total byte drained
        for (Map.Entry<BitmapPoolKey, BitmapPoolList> pair : this._retainedBitmapMap.entrySet()) {
            final BitmapPoolKey key = pair.getKey();
            final BitmapPoolList list = pair.getValue();
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain((%d, %d), %s)", key.getDimension().width, key.getDimension().height, key.getConfig());
            byteDrained += list.drain();
        }
        // Trigger GC if any bitmaps were recycled.
        if (byteDrained > 0) {
            // A collection is requested only when something was recycled; releaseResources covers
            // the zero case itself.
            System.gc();
        }
        // Clear out the map
        this._retainedBitmapMap.clear();
        // Map and counter are reset together so the running count matches the now-empty map.
        this._curMemoryRetained = 0;
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain byteDrained=%d", byteDrained);
        return byteDrained;
    }


    /**
     * Gets the number of bytes retained by the bitmaps in the map. This does not count the bitmaps
     * that are currently active (i.e. being used by the view) as they are tracked by a weak reference.
     * @return Number of bytes retained by the bitmaps in the pool.
     */
    public synchronized int getRetainedBitmapByteCount() {
        // Walks every list. trim uses this to resynchronise _curMemoryRetained with the bitmaps
        // actually held.
        int bytesRetained = 0;
        for (BitmapPoolList list : this._retainedBitmapMap.values()) {
            bytesRetained += list.getByteCount();
        }
        return bytesRetained;
    }


    /**
     * Trashes memory associated with the bitmap pool. Note: Does not include bitmaps that are in
     * use by the view.
     */
    public synchronized void releaseResources(boolean dumpWeakRefBitmaps) {
        // After this, GC has been requested exactly once: by drain() when bytes were recycled,
        // otherwise just below.
        final int drained = this.drain();
        // Ensure that GC is triggered even if drain was 0.
        if (drained == 0) {
            System.gc();
        }
        // In-use bytes are measured only for the log; those bitmaps stay referenced and are not
        // released.
        int weakRefTotalBytes = 0;
        for (final Bitmap weakRefBmp: this._weakReferencedBitmapSet) {
            weakRefTotalBytes += weakRefBmp.getByteCount();
        }
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.ReleaseResource drained=%d, weakReferencedBytes=%d", drained, weakRefTotalBytes);
        if (dumpWeakRefBitmaps) {
            // Writes each in-use bitmap through ARUtils.saveBitmapToSdCard, numbered from 0 in set
            // iteration order.
            this.dumpWeakReferencedBitmaps();
        }
    }


    /**
     * Wraps around an existing bitmap with a reference count to allow it to be pooled.
     * @param bitmap Bitmap to be wrapped.
     * @param pdf True if it is a PDF bitmap;otherwise false.
     * @return Wrapped reference counted bitmap.
     */
    private synchronized RefCountedBitmap createRefCountedBitmap(Bitmap bitmap, BitmapFactory.Options options, boolean pdf) {
        RefCountedBitmap refBitmap;
        if (pdf) {
            // Null options are replaced by createOptionsToRecycle(bitmap, 1), so no wrapper built
            // here holds null options, which returnBitmap would treat as not poolable.
            refBitmap = new RefCountedPdfBitmap(bitmap, (options == null) ? this._bitmapUtils.createOptionsToRecycle(bitmap, 1) : options, this);
        } else {
            refBitmap = new RefCountedBitmap(bitmap, (options == null) ? this._bitmapUtils.createOptionsToRecycle(bitmap, 1) : options, this);
        }
        // Add the bitmap to the weak referenced map. We will only pool a bitmap if it returns back to the pool.
        this._weakReferencedBitmapSet.add(bitmap);
        // The raw bitmap is now in the in-use set, so returnBitmap can recognise it. The set holds
        // it weakly, so a wrapper dropped without release lets the bitmap be collected.
        return refBitmap;
    }


    /**
     * Removes a bitmap from the weak reference set.
     * @param bmp Bitmap to be removed.
     * @return True if the bitmap has an existing weak reference, false if otherwise.
     */
    private synchronized boolean removeWeakReferencedBitmap(Bitmap bmp) {
        // True only once per handout; a second return of the same bitmap finds it already removed.
        return this._weakReferencedBitmapSet.remove(bmp);
    }


    /**
     * Creates a bitamp for the specific dimension and configuration. If the dimension specified has
     * an invalid size, this function will return null instead of creating a bitmap.
     * @param dimension Dimension of the bitmap.
     * @param config Configuration of the bitmap.
     * @return Reference counted bitmap would be returned if a valid bitmap is created.
     */
    private synchronized RefCountedBitmap createBitmap(Dimension dimension, Bitmap.Config config) {
        RefCountedBitmap bmp = null;
        // Invalid dimensions are logged and give null, which getBitmap passes on to its caller.
        if (!dimension.isValid()) {
            DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return null", dimension.width, dimension.height, config);
        } else {
            final Bitmap rawBmp = Bitmap.createBitmap(dimension.width, dimension.height, config);
            if (rawBmp != null) {
                DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return bitmap", dimension.width, dimension.height, config);
                bmp = this.createRefCountedBitmap(rawBmp, null, false);
            } else {
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return null", dimension.width, dimension.height, config);
            }
        }
        return bmp;
    }


    /**
     * Trim bitmaps until maximum byte limit is satisifed for the map
     */
    private synchronized void trim() {
        // Also runs at equality: list.trim(0) still recycles one bitmap, so reaching exactly the
        // limit costs one pooled bitmap.
        if (this._curMemoryRetained >= this._maxMemoryUsage) {
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.trim _curMemoryRetained=%d _maxMemoryUsage=%d)", this._curMemoryRetained, this._maxMemoryUsage);
            BitmapPoolList list;
            // Keep looping until we have sucessfully trimmed
            do {
                // Each pass picks the least recently accessed non-empty list and recycles at least
                // one bitmap from it, so the loop ends. It also stops when no list has bitmaps
                // left.
                list = this.getBitmapListToBeTrimmed();
                if (list != null) {
                    // Recomputed each pass and may be overshot. For example, being 12,000,000
                    // bytes over with 8,000,000-byte bitmaps recycles two and ends 4,000,000 under
                    // the limit.
                    final int bytesToBeTrimmed = this._curMemoryRetained - this._maxMemoryUsage;
                    this._curMemoryRetained -= list.trim(bytesToBeTrimmed);
                } else {
                    break;
                }
            } while (this._curMemoryRetained > this._maxMemoryUsage);
            // Recompute _curMemoryRetained from the lists to correct any drift in the running count.
            this._curMemoryRetained = this.getRetainedBitmapByteCount();
        }
    }


    /**
     * Gets the next bitmap list that should be trimmed
     * @return Next bitmap list to be trimmed
     */
    private synchronized BitmapPoolList getBitmapListToBeTrimmed() {
        BitmapPoolList res = null;
        for (final BitmapPoolList list : this._retainedBitmapMap.values()) {
            // The isEmpty test comes before the comparison, so res is never dereferenced while
            // still null. On equal times the list found first is kept.
            if (res == null && !list.isEmpty()) {
                res = list;
            } else if (!list.isEmpty() && list.getLastAccessTime().before(res.getLastAccessTime())) {
                res = list;
            }
        }
        return res;
    }


    /**
     * Gets the number of bytes being used by the bitmaps that are currently being used by the view.
     * This also includes any bitmaps that the view may have referrred in the past (e.g. a different
     * deployment) but that is still be strongly referenced by the view and therefore unavailable
     * for pooling. This methos is only being used for profiling/debugging.
     * @return Number of bytes used by the bitmaps currently being referenced by the view.
     */
    private synchronized int getInUseBitmapByteCount() {
        int bytesInUse = 0;
        // Used only for the canCreateBitmap log. Bitmaps already collected have left the weak set
        // and are not counted.
        for (final Bitmap weakRefBmp: this._weakReferencedBitmapSet) {
            bytesInUse += weakRefBmp.getByteCount();
        }
        return bytesInUse;
    }


    /**
     * Dump the contents of weak referenced bitmaps to storage. Only called from releaseResources.
     */
    private synchronized void dumpWeakReferencedBitmaps() {
        // Incremented once per bitmap so each saved bitmap gets its own number.
        int i = 0;
        for (final Bitmap weakRefBmp: this._weakReferencedBitmapSet) {
            ARUtils.saveBitmapToSdCard(i++, weakRefBmp);
        }
    }
}
