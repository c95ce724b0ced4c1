/*
 * Carries the content element and the original-size URL alongside the downsampled URL that Glide
 * loads by default.
 */
package com.cytaza.android2.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.cytaza.android2.model.ContentElement;

/**
 * GlideUrl specialized for ContentElements to load from download service if the ContentElement
 * is not saved on disk
 */
public class DpsGlideUrl extends GlideUrl {
    private final ContentElement _contentElement;
    private final String _originalUrl;

    public DpsGlideUrl(ContentElement contentElement, String downSampledUrl, String originalUrl) {
        // The downsampled URL goes to the superclass, so getCacheKey and the network fetch both
        // refer to it.
        super(downSampledUrl, Headers.DEFAULT);
        _contentElement = contentElement;
        _originalUrl = originalUrl;
    }

    public ContentElement getContentElement() {
        return _contentElement;
    }

    /**
     * Returns null when no original URL was given. Otherwise a temporary GlideUrl derives the key,
     * so it is computed exactly like the superclass's own.
     */
    public String getOriginalCacheKey() {
        String cacheKey = null;
        if(_originalUrl != null){
            GlideUrl orig = new GlideUrl(_originalUrl, Headers.DEFAULT);
            cacheKey = orig.getCacheKey();
        }
        return cacheKey;
    }
}
