package com.cytaza.android2.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory {
    @Inject
    public StorageLocationFactory() {
    }

    /**
     * Creates a storage location for the given directory.
     *
     * @param file The file.
     * @return The storage location, or null if it could not be set up.
     */
    StorageLocation createStorageLocation(File file) {
        StorageLocation storageLocation = null;

        try {
            // Only IOException becomes null. A null file throws NullPointerException, which
            // propagates.
            storageLocation = new StorageLocation(file);
        } catch (IOException e) {
            // null is returned on failure
        }

        return storageLocation;
    }

    /**
     * Creates a storage location without a backing directory.
     *
     * @param volumeId   The volume identifier.
     * @param totalBytes The total number of bytes.
     */
    StorageLocation createStorageLocation(String volumeId, long totalBytes) {
        // Does no I/O, so it never returns null.
        return new StorageLocation(volumeId, totalBytes);
    }
}
