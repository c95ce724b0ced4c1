/*
 * Configures Glide for the app. It keeps the default decode format and places a disk cache capped
 * at 250 MB in a folder under the external cache directory, or under the internal one when
 * external storage is unavailable. It also sends GlideUrl models to the OkHttp loader and
 * DpsGlideUrl models to the content-element loader.
 */
package com.cytaza.android2.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.cytaza.android2.MainApplication;

import java.io.File;
import java.io.InputStream;

public class DpsGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.DEFAULT);

        // cache size 250MB
        builder.setDiskCache(new DiskCache.Factory(){
            @Override
            public DiskCache build() {
                File dataImagesCacheDirectory = MainApplication.getAppContext().getExternalCacheDir();
                // getExternalCacheDir returns null when external storage is not available, so the
                // internal cache directory is used instead.
                if (dataImagesCacheDirectory == null) {
                    dataImagesCacheDirectory = MainApplication.getAppContext().getCacheDir();
                }

                File diskCacheDirImage = new File(dataImagesCacheDirectory, "DpsDiskCache");
                // The result of mkdirs is ignored; it also returns false when the folder already
                // exists.
                diskCacheDirImage.mkdirs();

                // 250 * 1024 * 1024 = 262,144,000 bytes, which still fits in an int.
                return DpsDiskLruCacheWrapper.get(diskCacheDirImage, 250 * 1024 * 1024);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new DpsOkHttpUrlLoader.Factory());
        // DpsGlideUrl is a subclass of GlideUrl but gets its own registration, so its requests
        // follow the local-file path before reaching the network.
        glide.register(DpsGlideUrl.class, InputStream.class, new DpsContentElementLoader.Factory());
    }
}
