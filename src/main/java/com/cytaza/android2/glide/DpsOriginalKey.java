/*
 * A Glide cache key built from a string id and a signature key. Equality, hashing and the disk
 * digest all combine both parts, so two keys with the same id but different signatures count as
 * different entries. Both fields must be non-null, because equals, hashCode and updateDiskCacheKey
 * dereference them.
 */
package com.cytaza.android2.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class DpsOriginalKey implements Key {
    private final String id;
    private final Key signature;

    public DpsOriginalKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DpsOriginalKey that = (DpsOriginalKey) o;

        return id.equals(that.id) && signature.equals(that.signature);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // The id bytes go into the digest first, then the signature adds its own. Changing this
        // order would change every derived file name, and files already stored would no longer be
        // found.
        messageDigest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(messageDigest);
    }
}
