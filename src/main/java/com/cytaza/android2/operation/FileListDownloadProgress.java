/*
 * Progress for a file set, measured as a running total against a fixed maximum. Each file's latest
 * amount is stored, and only the change is added, so repeated reports don't double-count.
 */
package com.cytaza.android2.operation;

import java.io.File;
import java.util.HashMap;

/**
 * This class has information about operation progress
 */
public class FileListDownloadProgress implements OperationProgress {

    private final long _totalBytes;
    private long _bytesDownloaded = 0;
    private final HashMap<File, Long> _bytesDownloadedMap = new HashMap<>();

    public FileListDownloadProgress(long totalBytesToDownload) {
        _totalBytes = totalBytesToDownload;
    }

    @Override
    public long getMaxProgress() {
        return _totalBytes;
    }

    public void setBytesDownloaded(File downloadedFile, long downloadedKiloBytes) {
        // Example: reports of 40 then 100 for one file add 40 then 60, giving a total of 100.
        Long oldDownloadedKiloBytes = _bytesDownloadedMap.put(downloadedFile, downloadedKiloBytes);
        if (oldDownloadedKiloBytes == null) {
            oldDownloadedKiloBytes = 0L;
        }
        long deltaBytesDownloaded = downloadedKiloBytes - oldDownloadedKiloBytes;
        _bytesDownloaded += deltaBytesDownloaded;
    }

    @Override
    public long getCurrentProgress() {
        return _bytesDownloaded;
    }

    @Override
    public double getProgressPercent() {
        // Both values become doubles, so a zero total yields NaN or infinity rather than throwing.
        return (double) _bytesDownloaded / _totalBytes;
    }
}
