package com.cytaza.android2.downloadmanager;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.logging.LoggingService;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;

/**
 * Singleton so every caller shares one pool and one path map, which is what lets two requests for
 * the same destination share a runnable.
 */
@Singleton
public class DpsDownloadManager {
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;

    // A managed pool of threads that will work on downloads
    private final BlockingQueue<Runnable> _downloadWorkQueue;
    private final ThreadPoolExecutor _downloadThreadPool;

    // A map of runnables that have been created.
    private final Map<String, DpsDownloadRunnable> _currentRunnableMap;

    // A map of runnables that have been submitted to the thread pool for execution
    private final ConcurrentMap<DpsDownloadRunnable, Future<?>> _submittedRunnableMap;

    @Inject LoggingService _loggingService;
    @Inject DpsDownloadRunnableFactory _downloadRunnableFactory;

    @Inject
    public DpsDownloadManager() {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _downloadWorkQueue = new LinkedBlockingDeque<Runnable>();

        // Core and maximum size are both 34, so the pool never grows past 34 threads and the zero
        // keep-alive does not apply. The work queue is unbounded, so work beyond 34 waits in the
        // queue instead of being rejected.
        _downloadThreadPool = new ThreadPoolExecutor(34, 34, 0, KEEP_ALIVE_TIME_UNIT, _downloadWorkQueue);
        _currentRunnableMap = new ConcurrentHashMap<String, DpsDownloadRunnable>();
        _submittedRunnableMap = new ConcurrentHashMap<DpsDownloadRunnable, Future<?>>();
    }

    /**
     * Returns null, after logging and sending a DownloadError event, when the url, temp file,
     * destination file or response is null. Only the first null found is reported. expectedHash
     * and headers are passed through unchecked.
     */
    public DpsDownloadTask createDownload(URL httpUrl, File tempFile, File destFile, String expectedHash, List<NameValuePair> headerNameValuePairs, IDpsDownloadTaskResponse response) {
        String errorToLog = null;
        if (null == httpUrl) {
            errorToLog = "url parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if (null == tempFile) {
            errorToLog = "temp parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if (null == destFile) {
            errorToLog = "destination parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if (null == response) {
            errorToLog = "response parameter passed to DpsDownloadManager.createDownload is null";
        }

        DpsDownloadTask newTask = null;
        if (null != errorToLog) {
            // All parameters are required!
            DpsLog.e(DpsLogCategory.DOWNLOAD, errorToLog);

            _loggingService.createLogBuilder()
                    .setClientEvent(LoggingService.ClientEvent.DownloadError)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.missingData)
                    .setMessage(errorToLog)
                    .send();
        }
        else {
            // A second request for the same destination path reuses the existing runnable, so its
            // url, temp file, hash and headers are ignored.
            DpsDownloadRunnable taskRunnable;
            // Lookup and insert must happen as one step, or two callers could each create a
            // runnable for the same destination.
            synchronized (this) {
                // Take the destination file path as a unique key
                String fileAsString = destFile.toString();

                // Check for any existing runnables doing this file
                taskRunnable = _currentRunnableMap.get(fileAsString);

                // If there is no existing runnable for this job, generate a new one
                if (null == taskRunnable) {
                    // Create the runnable for this task
                    taskRunnable = _downloadRunnableFactory.createRunnable(this, httpUrl, tempFile, destFile, expectedHash, headerNameValuePairs);
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createRunnable(%d)", taskRunnable.hashCode());

                    _currentRunnableMap.put(fileAsString, taskRunnable);
                }
            }

            // Create a new task that will execute the runnable
            newTask = new DpsDownloadTask(taskRunnable, response);
            DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createDownload(task=%d, runnable=%d)", newTask.hashCode(), taskRunnable.hashCode());
        }
        return newTask;
    }

    /**
     * Each call submits again and replaces the stored future, so the map only holds the latest
     * submission.
     */
    void resumeTaskRunnable(DpsDownloadRunnable runnable) {
        synchronized (this) {
            // Adds the Runnable to the ThreadPool of download threads, and caches the resulting future in the submitted map
            Future<?> runningTask = _downloadThreadPool.submit(runnable);

            _submittedRunnableMap.put(runnable, runningTask);
        }
    }

    /**
     * The entry is removed before cancelling, so a second stop for the same runnable does nothing.
     */
    void stopTaskRunnable(DpsDownloadRunnable runnable) {
        synchronized (this) {
            // Get the Runnable from the current map
            Future<?> runningTask = _submittedRunnableMap.get(runnable);

            // If the runnable has been submitted to the queue, remove it so it can't start
            if (null != runningTask) {
                _submittedRunnableMap.remove(runnable);

                // If the task has already finished, or it was already cancelled, do not attempt to cancel the task from the Thread Pool
                if (runningTask.isDone() || runningTask.isCancelled()) {
                    // Nothing to do.
                }
                else {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.stopTaskRunnable(%d)", runnable.hashCode());

                    // If the task has been started, tell it to interrupt, so it will stop eventually
                    runningTask.cancel(true);

                    // This removes the Runnable from the ThreadPool queue, in case it hadn't started yet
                    _downloadThreadPool.remove(runnable);
                }
            }
        }
    }

    /**
     * The path key is dropped first, so the next createDownload for this destination builds a new
     * runnable instead of joining the cancelled one. The nested stopTaskRunnable call re-enters
     * the same monitor, which Java allows.
     */
    void cancelTaskRunnable(DpsDownloadRunnable runnable) {
        synchronized (this) {
            // Remove this runnable from the set of active runnables so it isn't reused for another request
            String fileAsString = runnable.getDownloadToFile().toString();

            _currentRunnableMap.remove(fileAsString);

            // Stop any threads that were in progress
            stopTaskRunnable(runnable);
        }
    }
}
