/*
 * Plugs DpsOkHttpFetcher into Glide for GlideUrl models producing InputStreams: the Factory builds
 * a loader, and the loader creates a new fetcher for each request. The requested width and height
 * are ignored, so every size of one URL is fetched the same way.
 */
package com.cytaza.android2.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Model loader that fetches plain GlideUrls through OkHttp.
 */
public class DpsOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new DpsOkHttpFetcher(model);
    }

    /**
     * Factory used to create DpsOkHttpUrlLoaders.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DpsOkHttpUrlLoader();
        }

        /**
         * The factory holds no resources, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
