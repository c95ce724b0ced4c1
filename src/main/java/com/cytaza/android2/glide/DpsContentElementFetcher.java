/*
 * Supplies Glide with an image stream for a content element, preferring a file already stored on
 * the device over a network download. The request's cache key is hashed into a file name and
 * looked for under the collection's root. If that file is missing, the key of the original-size
 * URL is tried next. When neither exists, the work goes to a DpsOkHttpFetcher. The key generator
 * is injected in the constructor, so it is ready before loadData runs, and cleanup closes
 * whichever source loadData opened.
 */
package com.cytaza.android2.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.EmptySignature;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.FilteredCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/***
 * Loads ContentElement images from disk, falling back to the network when they are not stored locally
 */
public class DpsContentElementFetcher implements DataFetcher<InputStream> {

    /**
     * Filled by the application graph injection in the constructor, not by the caller.
     */
    @Inject
    DpsSafeKeyGenerator _safeKeyGenerator;

    private final DpsGlideUrl _url;
    /**
     * At most one of these two fields is set by a loadData call, which is why cleanup checks each
     * one for null.
     */
    private DpsOkHttpFetcher _okHttpFetcher = null;
    private InputStream _fileStream = null;

    public DpsContentElementFetcher(DpsGlideUrl url) {
        _url = url;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // Pairing the cache key with an empty signature means the stored file name must have been
        // produced from the same key and signature.
        DpsOriginalKey orig = new DpsOriginalKey(_url.getCacheKey(), EmptySignature.obtain());
        String key = _safeKeyGenerator.getSafeKey(orig);

        ContentElement contentElement = _url.getContentElement();
        // Only Collection elements are looked up on disk; any other type is logged and goes
        // straight to the network.
        if (contentElement instanceof Collection) {
            File imageOnDisk = loadFromLocalStorage(contentElement, key);
            // The second lookup happens only when the downsampled file is absent and an original
            // URL was supplied.
            if(imageOnDisk == null && _url.getOriginalCacheKey() != null){
                orig = new DpsOriginalKey(_url.getOriginalCacheKey(), EmptySignature.obtain());
                key = _safeKeyGenerator.getSafeKey(orig);
                imageOnDisk = loadFromLocalStorage(contentElement, key);
            }

            if (imageOnDisk != null) {
                DpsLog.v(DpsLogCategory.PINNING, "DpsContentElementFetcher: contentElement is loaded from disk");
                // The stream is kept so cleanup can close it after Glide has finished reading.
                _fileStream = new FileInputStream(imageOnDisk);
                return _fileStream;
            }
        } else {
            DpsLog.e(DpsLogCategory.PINNING, "DpsContentElementFetcher invalid contentElement type");
        }

        _okHttpFetcher = new DpsOkHttpFetcher(_url);
        return _okHttpFetcher.loadData(priority);
    }

    @Override
    public void cleanup() {
        if (_okHttpFetcher != null) {
            _okHttpFetcher.cleanup();
        }
        if (_fileStream != null) {
            try {
                _fileStream.close();
            } catch (IOException e) {
                // Ignored; the stream is no longer needed.
            }
        }
    }

    @Override
    public String getId() {
        // This stays the downsampled URL's key even when the original-size file was the one
        // served.
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
        // Cancelling ContentElement fetches isn't supported.
    }

    /**
     * Returns null when no file named key exists under the collection's root.
     */
    private File loadFromLocalStorage(ContentElement contentElement, String key) {
        File file = new File(((FilteredCollection)contentElement).getRoot(), key);
        return file.exists() ? file : null;
    }

}
