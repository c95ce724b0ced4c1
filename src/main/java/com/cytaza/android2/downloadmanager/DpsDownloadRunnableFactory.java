/*
 * Singleton factory that DpsDownloadManager calls to build one DpsDownloadRunnable per new
 * destination file.
 */
package com.cytaza.android2.downloadmanager;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;

@Singleton
public class DpsDownloadRunnableFactory {
    @Inject
    public DpsDownloadRunnableFactory() {
    }

    /**
     * Passes every argument through unchanged, including a null expectedHash or header list, which
     * the manager does not check.
     */
    public DpsDownloadRunnable createRunnable(DpsDownloadManager downloadManager, URL httpUrl, File tempFile, File destFile, String expectedHash, List<NameValuePair> headerNameValuePairs) {
        return new DpsDownloadRunnable(downloadManager, httpUrl, tempFile, destFile, expectedHash, headerNameValuePairs);
    }
}
