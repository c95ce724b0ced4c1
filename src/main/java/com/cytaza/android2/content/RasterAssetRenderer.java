/*
 * Renders a raster asset by decoding the file at the asset URI's path into a reference-counted
 * bitmap through the injected BitmapFactory. It keeps no per-render state of its own, and each
 * render() decodes the file again.
 */
package com.cytaza.android2.content;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cytaza.android2.articlemodel.RasterAsset;
import com.cytaza.android2.image.BitmapFactory;
import com.cytaza.android2.image.RefCountedBitmap;
import com.cytaza.android2.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer {

    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> executor, BitmapFactory bitmapFactory) {
        super(executor);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Whatever decodeFile returns, including any failure result, is passed straight to the
        // caller.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
