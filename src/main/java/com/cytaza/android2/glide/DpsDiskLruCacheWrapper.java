package com.cytaza.android2.glide;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;

/**
 * Glide's disk cache, kept as a reachable singleton so pinning can copy images Glide has already
 * cached. File names come from {@link DpsSafeKeyGenerator}.
 */
public class DpsDiskLruCacheWrapper implements DiskCache {
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private static DpsDiskLruCacheWrapper _wrapper = null;

    private final DpsSafeKeyGenerator _safeKeyGenerator = new DpsSafeKeyGenerator();
    private final File _directory;
    private final int _maxSize;
    private DiskLruCache _diskLruCache = null;
    /** Writes of keys that share a lock are serialised; the cache allows one editor per key. */
    private final Object[] _writeLocks = new Object[32];

    /**
     * Returns the cache, creating it in directory on the first call. Later calls return the same
     * cache whatever they pass.
     */
    public static synchronized DiskCache get(File directory, int maxSize) {
        if (_wrapper == null) {
            _wrapper = new DpsDiskLruCacheWrapper(directory, maxSize);
        }
        return _wrapper;
    }

    /** Returns the cache, or null until Glide has created it. */
    public static synchronized DpsDiskLruCacheWrapper get() {
        return _wrapper;
    }

    private DpsDiskLruCacheWrapper(File directory, int maxSize) {
        _directory = directory;
        _maxSize = maxSize;
        for (int i = 0; i < _writeLocks.length; i++) {
            _writeLocks[i] = new Object();
        }
    }

    private synchronized DiskLruCache getDiskCache() throws IOException {
        if (_diskLruCache == null) {
            _diskLruCache = DiskLruCache.open(_directory, APP_VERSION, VALUE_COUNT, _maxSize);
        }
        return _diskLruCache;
    }

    @Override
    public File get(Key key) {
        try {
            DiskLruCache.Value value = getDiskCache().get(_safeKeyGenerator.getSafeKey(key));
            return value == null ? null : value.getFile(0);
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.PINNING, e, "Unable to get from disk cache");
            return null;
        }
    }

    @Override
    public void put(Key key, Writer writer) {
        String safeKey = _safeKeyGenerator.getSafeKey(key);
        synchronized (_writeLocks[(safeKey.hashCode() & 0x7fffffff) % _writeLocks.length]) {
            try {
                DiskLruCache.Editor editor = getDiskCache().edit(safeKey);
                // Null when another editor is open for this key.
                if (editor != null) {
                    try {
                        if (writer.write(editor.getFile(0))) {
                            editor.commit();
                        }
                    } finally {
                        editor.abortUnlessCommitted();
                    }
                }
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.PINNING, e, "Unable to put to disk cache");
            }
        }
    }

    @Override
    public void delete(Key key) {
        try {
            getDiskCache().remove(_safeKeyGenerator.getSafeKey(key));
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.PINNING, e, "Unable to delete from disk cache");
        }
    }

    @Override
    public synchronized void clear() {
        try {
            getDiskCache().delete();
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.PINNING, e, "Unable to clear disk cache");
        } finally {
            _diskLruCache = null;
        }
    }
}
