/*
 * Describes one storage directory or volume by its path, a volume id and its sizes, and records
 * whether it is the app's own external files directory. For any other directory, the file-based
 * constructor reads or creates a .volumeid file holding a random UUID and creates a .nomedia
 * marker, and it throws IOException when either cannot be written. The second constructor
 * describes a volume with no directory, so the size methods report the stored total or zero.
 */
package com.cytaza.android2.utils;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

public class StorageLocation {
    private final File _file;
    private String _volumeId = null;
    private final boolean _isInternal;
    private Long _totalBytes = null;

    @Inject
    StorageUtils _storageUtils;

    @Inject
    FileUtils _fileUtils;

    StorageLocation(File base) throws IOException {
        // Injection comes first because _fileUtils is used below; the null check follows it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (base == null) {
            throw new NullPointerException("file must not be null");
        }

        _file = base;
        // File.equals compares abstract pathnames, so only the exact path that getExternalFilesDir
        // returns counts as internal.
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

        _fileUtils.ensureDirExists(_file);

        if (!_isInternal) {
            File volumeidFile = _fileUtils.createFile(_file, ".volumeid");
            boolean tryWrite = volumeidFile.exists();
            if (tryWrite) {
                try {
                    String read = _fileUtils.readFirstLine(volumeidFile, Charsets.UTF_8);
                    // A null first line is treated like an unreadable file, so a new id is created
                    // and written below.
                    if (read == null) tryWrite = false;
                    else _volumeId = read;
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                    tryWrite = false;
                }
            }

            if (!tryWrite) {
                String write = UUID.randomUUID().toString();
                try {
                    _fileUtils.write(write.getBytes(Charsets.UTF_8), volumeidFile);
                    _volumeId = write;
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    // Rethrowing lets StorageLocationFactory return null instead of a location
                    // without an id.
                    throw e;
                }
            }

            File nomediaFile = _fileUtils.createFile(_file, ".nomedia");
            if (!nomediaFile.exists()) {
                try {
                    _fileUtils.touch(nomediaFile);
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        } else {
            // The app's own external files directory uses a fixed volume id.
            _volumeId = "internal";
        }
    }

    /**
     * Constructor getting called by factory.
     *
     * @param volumeId   The volume identifier.
     * @param totalBytes The total number of bytes.
     */
    StorageLocation(String volumeId, long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        this._volumeId = volumeId;
        this._totalBytes = totalBytes;
        this._isInternal = false;
        // With no backing file, getFreeBytes reports 0 and getTotalBytes returns the value given
        // here.
        this._file = null;
    }

    public boolean canWrite() {
        return _fileUtils.canWriteCompat(_file);
    }

    public String getVolumeId() {
        return _volumeId;
    }

    public long getTotalBytes() {
        if (_totalBytes == null) {
            // Computed on first call and cached, so later calls do not see changes in the volume
            // size.
            _totalBytes = _file == null ? 0L : _file.getTotalSpace();
        }
        return _totalBytes;
    }

    public long getFreeBytes() {
        return _file == null ? 0L : _file.getUsableSpace();
    }

    public boolean isInternal() {
        return _isInternal;
    }

    @Override
    public int hashCode() {
        // Equality and hashing use only the file and the volume id, so two locations with the same
        // file and id but different stored totals compare equal.
        return Objects.hashCode(_file, _volumeId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StorageLocation) {
            StorageLocation other = (StorageLocation) obj;
            return Objects.equal(_file, other._file)
                    && Objects.equal(_volumeId, other._volumeId);
        }
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("file", _file)
                .add("volumedId", _volumeId)
                .toString();
    }
}
