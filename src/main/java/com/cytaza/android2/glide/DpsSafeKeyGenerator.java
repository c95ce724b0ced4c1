package com.cytaza.android2.glide;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns a disk cache key into a file name: the SHA-256 hex digest of the key, as Glide's disk cache
 * does, so pinned files and cached files of the same image share a name.
 */
@Singleton
public class DpsSafeKeyGenerator {
    private final LruCache<Key, String> _safeKeys = new LruCache<Key, String>(1000);

    @Inject
    public DpsSafeKeyGenerator() {}

    public String getSafeKey(Key key) {
        String safeKey;
        synchronized (_safeKeys) {
            safeKey = _safeKeys.get(key);
        }
        if (safeKey == null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(digest);
                safeKey = Util.sha256BytesToHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            synchronized (_safeKeys) {
                _safeKeys.put(key, safeKey);
            }
        }
        return safeKey;
    }
}
