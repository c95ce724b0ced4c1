/*
 * Callbacks a task uses to report start, byte progress and final status to its owner.
 */
package com.cytaza.android2.downloadmanager;

public interface IDpsDownloadTaskResponse {
    void onTaskStarted(DpsDownloadTask task);
    void onTaskProgress(DpsDownloadTask task, long progress, long total);
    void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable exception);
}
