/*
 * Turns I/O failures into DistributionException values that carry a viewer error code, and later
 * maps such exceptions back to a coarse download failure type. convertIOException checks the
 * exception's type first, then asks NetworkUtils whether the device is online, then asks FileUtils
 * for free external storage. getDownloadFailureType reads back the codes that convertIOException
 * assigns.
 */
package com.cytaza.android2.utils;

import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.operation.exceptions.DistributionException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

@Singleton
public class ExceptionUtils {
    private final NetworkUtils _networkUtils;
    private final FileUtils _fileUtils;

    @Inject
    public ExceptionUtils(NetworkUtils networkUtils, FileUtils fileUtils) {
        _networkUtils = networkUtils;
        _fileUtils = fileUtils;
    }

    public DistributionException convertIOException(IOException e) {
        DistributionException de;

        // Connection-level failures (unresolvable host, socket, interrupted or SSL errors) are
        // reported as network errors.
        if (e instanceof SocketException
                || e instanceof UnknownHostException
                || e instanceof InterruptedIOException
                || e instanceof SSLException) {
            de = new DistributionException(
                    ViewerExceptionCode.NETWORK_UNAVAILABLE,
                    "No network error", e, null, -1);
        } else if (!_networkUtils.isOnline()) {
            de = new DistributionException(
                    ViewerExceptionCode.NETWORK_UNAVAILABLE,
                    "No network error", e, null, -1);
        } else if (_fileUtils.getAvailableSpaceOnSdCard() < 30000000) {
            de = new DistributionException(
                    ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD,
                    "Out of disk space error", e, null, -1);
        } else {
            de = new DistributionException(
                    ViewerExceptionCode.UNKNOWN_ERROR,
                    "Unknown Error", e, null, -1);
        }

        return de;
    }

    /**
     * NETWORK and FULL_DISK match the two specific codes that convertIOException can assign, and
     * every other outcome is OTHER.
     */
    public enum DownloadFailureType {
        NETWORK,
        FULL_DISK,
        OTHER
    }

    /**
     * Maps a download failure to its type, based on the error code of a
     * {@link DistributionException}. Any other throwable, including null, is reported as OTHER.
     */
    public DownloadFailureType getDownloadFailureType(Throwable throwable) {
        if (throwable instanceof DistributionException) {
            DistributionException de = (DistributionException) throwable;
            ViewerExceptionCode errorCode = de.getErrorCode();

            if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                return ExceptionUtils.DownloadFailureType.NETWORK;
            }
            if (errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD) {
                return ExceptionUtils.DownloadFailureType.FULL_DISK;
            }
        }

        return ExceptionUtils.DownloadFailureType.OTHER;
    }
}
