/*
 * Hooks DpsGlideUrl models into Glide. The factory builds a loader that holds no state, and that
 * loader creates a new DpsContentElementFetcher for every request.
 */
package com.cytaza.android2.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class DpsContentElementLoader implements ModelLoader<DpsGlideUrl, InputStream> {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(DpsGlideUrl model, int width, int height) {
        // The requested width and height are not used, so no sizing happens at this stage.
        return new DpsContentElementFetcher(model);
    }

    /**
     * Factory used to create ContentElementLoaders.
     */
    public static class Factory implements ModelLoaderFactory<DpsGlideUrl, InputStream> {
        @Override
        public ModelLoader<DpsGlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DpsContentElementLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
