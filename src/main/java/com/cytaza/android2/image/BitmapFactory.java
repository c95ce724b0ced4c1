/*
 * Decodes image files into bitmaps that stay within a device-wide maximum size, downsampling by
 * powers of two when an image is too large. decodeFile reuses a pooled bitmap of exactly the right
 * size when no downsampling is needed, and otherwise registers the new bitmap with BitmapPool.
 * decodeAssetWithoutBitmapPool skips the pool and relies on the caller passing the same Options
 * back, so its inBitmap can be reused. MAX_BITMAP_SIZE is computed once, when the class is
 * initialized, from the system display metrics.
 */
package com.cytaza.android2.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.util.DisplayMetrics;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.content.MemoryManager;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory {

    @Inject static DeviceUtils _deviceUtils;
    /**
     * Comes out as 2048 for screens whose longer side is at most 2048 pixels, and 4096 for
     * anything larger.
     */
    public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();

    @Inject FileUtils _fileUtils;
    @Inject SettingsService _settingService;
    @Inject BitmapUtils _bitmapUtils;
    @Inject BitmapPool _bitmapPool;
    @Inject MemoryManager _memoryManager;

    @Inject
    public BitmapFactory() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Returns the options with inBitmap set to the decoded bitmap, or to null after a failed or
     * out-of-memory decode. The caller passes them back on the next call so that bitmap can be
     * reused.
     */
    public Options decodeAssetWithoutBitmapPool(Article article, Overlay overlay, IContentLifecycle.LifecycleState lifecycleState, Asset asset, Options reusedOptions) {
        if(reusedOptions == null) {
            reusedOptions = new Options();
            reusedOptions.inMutable = true;
            reusedOptions.inSampleSize = getMinimumInSampleSize(asset.size);
        } else {
            if (reusedOptions.inBitmap != null) {
                // Reuse happens only when the previous decode was full size and matches the new
                // size exactly. For example, a kept 1024x768 bitmap is reused for a 1024x768
                // asset, but is recycled for an 800x600 one, and the sample size is then
                // recomputed.
                if (reusedOptions.inSampleSize == 1 &&
                    asset.size.width == reusedOptions.inBitmap.getWidth() &&
                    asset.size.height == reusedOptions.inBitmap.getHeight()) {
                    // Use the bitmap
                } else {
                    reusedOptions.inBitmap.recycle();
                    reusedOptions.inBitmap = null;
                    reusedOptions.inSampleSize = getMinimumInSampleSize(asset.size);
                }
            } else {
                reusedOptions.inSampleSize = getMinimumInSampleSize(asset.size);
            }
        }

        Bitmap bmp = null;
        String filePath = asset.uri.getPath();
        try{
            bmp = android.graphics.BitmapFactory.decodeFile(filePath, reusedOptions);
        } catch(OutOfMemoryError error){
            _memoryManager.onOutOfMemory(overlay, lifecycleState);
        }

        reusedOptions.inBitmap = bmp;
        return reusedOptions;
    }

    public RefCountedBitmap decodeFile(String filePath) {
        // The path is normalized first so that the bounds read and the decode open the same file.
        filePath = _fileUtils.normalizeUnicodeInFilePath(filePath);

        Dimension dimensions = getDimensions(filePath);
        int inSampleSize = getMinimumInSampleSize(dimensions);
        dimensions = getScaledDimensions(dimensions, inSampleSize);

        RefCountedBitmap refCountedBitmap = null;

        // Pooled bitmaps are only requested for full-size decodes, as ARGB_8888 at the exact image
        // size. If the decoder did not write into that pooled bitmap, the handle is released and
        // the result is null, with no second attempt.
        if(inSampleSize == 1){
            refCountedBitmap = _bitmapPool.getBitmap(dimensions, Bitmap.Config.ARGB_8888, false);
            if(refCountedBitmap != null){
                Options reusedOptions = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), inSampleSize);
                Bitmap bmp = android.graphics.BitmapFactory.decodeFile(filePath, reusedOptions);
                if(bmp != null && bmp == refCountedBitmap.getBitmap()){
                    refCountedBitmap.setOptions(reusedOptions);
                }else{
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        }else{
            // For downsampled images a new bitmap is decoded and then handed to the pool for
            // reference counting.
            Options reusedOptions = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            Bitmap bmp = android.graphics.BitmapFactory.decodeFile(filePath, reusedOptions);
            refCountedBitmap = _bitmapPool.refCountBitmap(bmp, reusedOptions);
        }

        if (refCountedBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refCountedBitmap;
    }

    /**
     * Uses the longer side against MAX_BITMAP_SIZE, rounding the ratio up to a power of two. For
     * example, with a maximum of 2048, a 5000x3000 image gives ceil(5000/2048) = 3, and ceil(log2
     * 3) = 2, so the sample size is 4. A 4096x100 image gives a ratio of 2 and a sample size of 2.
     * When neither side exceeds the maximum, the result is 1.
     */
    public int getMinimumInSampleSize(Dimension dimensions){
        boolean xIsBigger = dimensions.width > dimensions.height;
        int inSampleSize = 1;

        if(dimensions.width > MAX_BITMAP_SIZE || dimensions.height > MAX_BITMAP_SIZE){
            // ratio of the larger dimension to the max bitmap size, rounded up
            double bitmapSizeRatio;
            if(xIsBigger){
                bitmapSizeRatio = Math.ceil((double)dimensions.width / (double)MAX_BITMAP_SIZE);
            }else{
                bitmapSizeRatio = Math.ceil((double)dimensions.height / (double)MAX_BITMAP_SIZE);
            }

            // round up to the next power of two
            int sizePower = (int)Math.ceil(Math.log((int)bitmapSizeRatio) / Math.log(2));
            inSampleSize = (int)Math.pow(2, sizePower);
        }

        return inSampleSize;
    }

    /**
     * Integer division truncates, so 5000x3000 at a sample size of 4 becomes 1250x750. A sample
     * size of 1 returns the same object, and anything below 1 throws.
     */
    public Dimension getScaledDimensions(Dimension dimensions, int inSampleSize){
        if(inSampleSize < 1){
            throw new IllegalArgumentException("inSample size must be greater than 0");
        }

        if(inSampleSize != 1){
            dimensions = new Dimension(dimensions.width / inSampleSize, dimensions.height / inSampleSize);
        }

        return dimensions;
    }

    /**
     * A copy is always made, so the pool owns a bitmap separate from the caller's. When the pool
     * has no room for it, the pool is drained first. A null input returns null.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {
        RefCountedPdfBitmap pdfPng = null;

        if(bitmap != null){
            if(_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {
                bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            } else {
                // Free the pool before copying when there is no room for the copy.
                _bitmapPool.drain();
                bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            }

            Options reusedOptions = _bitmapUtils.createOptionsToRecycle(bitmap, 1);
            pdfPng = _bitmapPool.refCountPdfBitmap(bitmap, reusedOptions);
        }
        return pdfPng;
    }

    public void releaseResources(boolean enableClean) {
        _bitmapPool.releaseResources(enableClean);
    }

    /**
     * Only the image header is read. For a file that cannot be decoded, Android sets both out
     * values to -1, which leads to a sample size of 1.
     */
    private Dimension getDimensions(String filePath) {
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(filePath, opts);
        return new Dimension(opts.outWidth, opts.outHeight);
    }

    /**
     * Gets the max size of a Bitmap for the specific device that the user is running the application on.
     *
     * @return The max size of a Bitmap
     */
    private static int getMaxBitmapSize() {
        // Resources.getSystem gives whole-screen metrics rather than the app window's size.
        Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int largestDimension = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // For example, 1920x1080 maps to 2048 and 2560x1600 maps to 4096, while a 5000-pixel side
        // is logged and capped at 4096.
        if(largestDimension <= 2048) {
            largestDimension = 2048;
        } else if(largestDimension > 2048 && largestDimension <= 4096) {
            largestDimension = 4096;
        } else {
            // Fallback for displays larger than 4096 pixels.
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", largestDimension);
            largestDimension = 4096;
        }

        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", largestDimension);
        return largestDimension;
    }
}
