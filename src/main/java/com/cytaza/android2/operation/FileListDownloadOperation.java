/*
 * Abstract operation that downloads a set of files and waits for them to finish. Subclasses call
 * prepareAndStartDownload from startDownloads. Each call creates a DpsDownloadTask that is either
 * held in _preparedDownloads or started and held in _pendingDownloads. doWork then waits on a
 * latch sized to the pending count. The shared _response callback moves finished files into
 * _completedDownloads and counts the latch down, and a single failure fails the whole operation.
 * Pause, resume and cancel act on the tracked tasks under the same object monitor that the
 * callbacks and doWork use.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.downloadmanager.DpsDownloadTaskStatus;
import com.cytaza.android2.downloadmanager.IDpsDownloadTaskResponse;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import org.apache.http.NameValuePair;

public abstract class FileListDownloadOperation extends Operation<OperationProgress> {

    /**
     * Temp root used by the name-based prepareAndStartDownload; each temp file takes the same name
     * as its destination.
     */
    private final File _rootTempDir;

    private final File _rootDestinationDir;

    /**
     * Key is destination file for the download task,
     * Value is the #{DpsDownloadTask}
     */
    protected final HashMap<File, DpsDownloadTask> _preparedDownloads = new HashMap<>();

    /**
     * Key is destination file for the download task,
     * Value is the #{DpsDownloadTask}
     */
    protected final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<>();

    /**
     * Task to destination file name; an entry is removed only when that task succeeds.
     */
    protected final HashMap<DpsDownloadTask, String> _taskToSourceMap = new HashMap<>();

    @Inject
    PurgeManager _purgeManager;

    @Inject
    FileUtils _fileUtils;

    private final DpsDownloadManager _downloadManager;

    /**
     * Keeps track of the successfully downloaded files so that we don't download them again
     */
    private final HashSet<File> _completedDownloads = new HashSet<>();

    protected final ThreadUtils _threadUtils;

    protected final BackgroundExecutor _executor;

    protected final SettingsService _settingsService;

    /**
     * Set by any progress callback and read in doWork's finally block to decide whether the purge
     * manager needs updating.
     */
    protected boolean _receivedDownloadProgress = false;

    /**
     * Receives the file plus the amount reported by onTaskProgress, or the file's length when the
     * file already exists at its destination.
     */
    public interface DownloadTaskProgressListener {
        void onTaskProgressChanged(Operation<OperationProgress> operation, File downloadedFile,
                                   long downloadedBytes);
    }

    private final DownloadTaskProgressListener _progressListener;

    public FileListDownloadOperation(boolean isStateChanging, File rootTempDir,
                                     File rootDestinationDir,
                                     DownloadTaskProgressListener progressListener,
                                     DpsDownloadManager downloadManager, ThreadUtils threadUtils,
                                     BackgroundExecutor executor, SettingsService settingsService) {
        super(isStateChanging);
        // Both flags enable the pause and cancel overrides below, which pause the tracked tasks
        // and interrupt the worker.
        _isPausable = true;
        _isCancelable = true;
        _rootTempDir = rootTempDir;
        _rootDestinationDir = rootDestinationDir;
        _downloadManager = downloadManager;
        _threadUtils = threadUtils;
        _executor = executor;
        _settingsService = settingsService;
        _progressListener = progressListener;
    }

    /**
     * One callback instance is handed to every task created by this operation, so all bookkeeping
     * for every download runs through it.
     */
    private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {

        @Override
        public void onTaskStarted(final DpsDownloadTask task) {
            DpsLog.v(DpsLogCategory.DOWNLOAD, "Started download of file. file:%s", task
                    .getDownloadToFile());
        }

        @Override
        public void onTaskProgress(final DpsDownloadTask task, final long downloadedKiloBytes,
                                   final long totalKiloBytes) {
            _receivedDownloadProgress = true;
            // _progress must be a FileListDownloadProgress when it is non-null, otherwise the cast
            // throws ClassCastException.
            if (_progress != null) {
                ((FileListDownloadProgress) _progress).setBytesDownloaded(task.getDownloadToFile(),
                        downloadedKiloBytes);
                updateProgress(_progress);
            }
            if (_progressListener != null) {
                _progressListener.onTaskProgressChanged(FileListDownloadOperation.this, task
                        .getDownloadToFile(), downloadedKiloBytes);
            }
        }

        @Override
        public void onTaskDone(final DpsDownloadTask task, DpsDownloadTaskStatus status,
                               Throwable taskGenerated) {
            // Only a success from _pendingDownloads counts down, because the latch was sized from
            // that map alone; a prepared task finishing completes without releasing doWork.
            boolean countDown = false;
            switch (status) {
                case SUCCEEDED:
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Completed download of file. file:%s", task
                            .getDownloadToFile());
                    synchronized (FileListDownloadOperation.this) {
                        _taskToSourceMap.remove(task);
                        final File fileBeingDownloaded = task.getDownloadToFile();
                        if (_preparedDownloads.remove(fileBeingDownloaded) != null) {
                            _completedDownloads.add(fileBeingDownloaded);
                        } else if (_pendingDownloads.remove(fileBeingDownloaded) != null) {
                            _completedDownloads.add(fileBeingDownloaded);
                            countDown = true;
                        }
                    }
                    // Called outside the monitor, after the maps are updated, so subclass hooks
                    // see the file already marked completed.
                    onDownloadTaskSuccess(task);
                    break;
                case PAUSED:
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Paused download of file. file:%s", task
                            .getDownloadToFile());
                    break;
                case CANCELLED:
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Cancelled download of file. file:%s", task
                            .getDownloadToFile());
                    break;
                case FAILED:
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "Failed download of file. file:%s", task
                            .getDownloadToFile());
                    // A single failed download fails the whole operation
                    setState(OperationState.FAILED, taskGenerated);
                    synchronized (FileListDownloadOperation.this) {
                        final File fileBeingDownloaded = task.getDownloadToFile();
                        if (_preparedDownloads.remove(fileBeingDownloaded) == null) {
                            _pendingDownloads.remove(fileBeingDownloaded);
                        }

                        // Every other tracked task is paused rather than cancelled, and the latch
                        // is never counted down for them; the interrupt is what releases doWork.
                        for (DpsDownloadTask downloadTask : _preparedDownloads.values()) {
                            downloadTask.pause();
                        }

                        for (DpsDownloadTask downloadTask : _pendingDownloads.values()) {
                            downloadTask.pause();
                        }

                        if (_workerThread != null) {
                            _workerThread.interrupt();
                            // Clearing the field under the monitor means a later cancel will not
                            // interrupt the same thread again.
                            _workerThread = null;
                        }
                    }
                    break;
                default:
                    break;
            }

            switch (status) {
                case SUCCEEDED:
                case CANCELLED:
                case FAILED:
                    // PAUSED tasks are not released, so they stay usable for resume(); the other
                    // finished states release the task.
                    task.release();
                    break;
                default:
                    break;
            }

            if (countDown && _downloadLatch != null) {
                _downloadLatch.countDown();
            }
        }
    };

    /**
     * Volatile because it is written by the worker thread and read by download callback threads.
     */
    private volatile CountDownLatch _downloadLatch = null;

    private volatile Thread _workerThread = null;

    @Override
    public void doWork() throws Throwable {
        try {
            // Sizing the latch under the same monitor that onTaskDone takes means a download
            // finishing on another thread is still in _pendingDownloads when counted. Its
            // countDown runs only after the latch exists. For example, three started files give a
            // count of 3, and await returns after the third pending success. With zero pending
            // files, await returns at once.
            synchronized (this) {
                checkForInterruption();
                _workerThread = Thread.currentThread();
                startDownloads();
                _downloadLatch = new CountDownLatch(_pendingDownloads.size());
                // getOperationProgress receives the pending map after startDownloads has filled
                // it, so the progress can be built from the files actually started.
                updateProgress(getOperationProgress(_pendingDownloads));
            }

            // The reason this is done outside synchronized block is to not have an issue with
            // deadlock when pause/resume/cancel is called
            try {
                _downloadLatch.await();
            } catch (InterruptedException exception) {
                // The worker thread is interrupted on cancel or on a failed download. A cancel
                // ends here; a failed download goes on to the failure handling below.
                if (getState() != OperationState.FAILED) {
                    // This return still runs the finally block below, but it skips the success and
                    // failure dispatch at the end.
                    return;
                }
            }
        } catch (Throwable throwable) {
            // A throwable from startDownloads or the subclass progress code reports failure and is
            // rethrown, so the switch at the end is not reached on this path.
            onOperationFailure();
            throw throwable;
        } finally {
            if (_receivedDownloadProgress) {
                // trigger an update to the purge manager that something has been downloaded
                _purgeManager.updatePurgeableSize(getPurgeable());

                if (isStateChanging()) {
                    // _key comes from Operation; the last-accessed time is only touched for
                    // state-changing operations.
                    _purgeManager.updateLastAccessedTime(getPurgeable(), _key);
                }
            }

            /**
             * We need to check if the exception encountered was IOException and the space on
             * sdcard is low
             */
            if (getThrowable() instanceof IOException &&
                    _fileUtils.getAvailableSpaceOnSdCard() < 30000000L) {
                // The threshold is compared against free space in bytes. The disk-full handler
                // runs only when the operation's recorded throwable is an IOException.
                _purgeManager.onDiskFullFailure();
            }
        }

        /**
         * All downloads are done at this point.
         * If the state is active or completed we call onOperationSuccess(),
         * if the state is failed we call onOperationFailure().
         */
        switch (getState()) {
            // Reached after await returns normally or after an interrupt with FAILED state; other
            // states such as a cancel lead to neither hook.
            case ACTIVE:
            case COMPLETED:
                onOperationSuccess();
                break;
            case FAILED:
                onOperationFailure();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean cancel() {
        synchronized (this) {
            // Prepared and pending tasks are paused, not cancelled, and interrupting the worker
            // ends doWork through its InterruptedException handler with no success or failure
            // hook.
            if (super.cancel()) {
                for (DpsDownloadTask downloadTask : _preparedDownloads.values()) {
                    downloadTask.pause();
                }

                for (DpsDownloadTask downloadTask : _pendingDownloads.values()) {
                    downloadTask.pause();
                }

                if (_workerThread != null) {
                    _workerThread.interrupt();
                    _workerThread = null;
                }

                return true;
            }

            return false;
        }
    }

    @Override
    public boolean pause() {
        synchronized (this) {
            if (super.pause()) {
                // Only started tasks are paused; prepared tasks were never started, so there is
                // nothing to pause.
                for (DpsDownloadTask downloadTask : _pendingDownloads.values()) {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Pausing download task. file:%s",
                            downloadTask.getDownloadToFile());
                    downloadTask.pause();
                }
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean resume() {
        synchronized (this) {
            if (super.resume()) {
                // Only pending tasks resume; prepared tasks still wait for a start call through
                // prepareAndStartDownload.
                for (DpsDownloadTask downloadTask : _pendingDownloads.values()) {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Resuming download task. file:%s",
                            downloadTask.getDownloadToFile());
                    downloadTask.resume();
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Default does nothing; it runs on the callback thread after each success, whether the task
     * was pending or prepared.
     */
    protected void onDownloadTaskSuccess(DpsDownloadTask downloadTask) {
    }

    /**
     * Implementations must create their tasks with start set to true, because only
     * _pendingDownloads is counted by the latch that doWork waits on.
     */
    protected abstract void startDownloads() throws Exception;

    protected abstract void prepareDownloads() throws Exception;

    protected abstract void onOperationSuccess() throws Throwable;

    protected abstract void onOperationFailure();

    protected abstract OperationProgress getOperationProgress(
            HashMap<File, DpsDownloadTask> downloads);

    protected abstract Purgeable getPurgeable();

    protected abstract boolean shouldDownload(String mediaName);

    /**
     * Returns null when shouldDownload rejects the name. Otherwise it builds the URL through
     * SettingsService and delegates with the constructor's root directories and no extra headers.
     */
    protected final DpsDownloadTask prepareAndStartDownload(String manifestDownloadUrl,
                                                            String mediaName, String
                                                                    destinationHashNameToAuthenticate,
                                                            boolean start)
            throws IOException {
        DpsDownloadTask downloadTask = null;
        if (shouldDownload(mediaName)) {
            final String fullDownloadUrl = _settingsService.createDeliveryUrl(manifestDownloadUrl,
                    mediaName);
            downloadTask = prepareAndStartDownload(fullDownloadUrl, _rootTempDir, _rootDestinationDir,
                    mediaName, destinationHashNameToAuthenticate, null, start);
        }

        return downloadTask;
    }

    protected final DpsDownloadTask prepareAndStartDownload(String fullDownloadUrl,
                                                            File rootTempDir, File
                                                                    rootDestinationDir,
                                                            String destinationFileName,
                                                            String
                                                                    destinationHashNameToAuthenticate,
                                                            List<NameValuePair>
                                                                    requestHttpHeaders, boolean
                                                                    start)
            throws MalformedURLException {

        DpsDownloadTask downloadTask = null;
        // A null name returns null, as do an existing file, an already-pending or completed file,
        // and a prepared file when start is false.
        if (destinationFileName == null) {
            return downloadTask;
        }

        File destinationFile = new File(rootDestinationDir, destinationFileName);
        //If the file exists we send progress listener updates
        if (destinationFile.exists()) {
            DpsLog.v(DpsLogCategory.DOWNLOAD, "Not downloading file. File exists. file:%s",
                    destinationFileName);
            long downloadedBytes = destinationFile.length();
            if (_progress != null) {
                ((FileListDownloadProgress) _progress).setBytesDownloaded(destinationFile,
                        downloadedBytes);
                updateProgress(_progress);
            }
            if (_progressListener != null) {
                _progressListener.onTaskProgressChanged(this, destinationFile, downloadedBytes);
            }
            return downloadTask;
        }

        synchronized (this) {
            // A prepared task is moved to pending before start so the latch count and the
            // pending-only pause and resume see it.
            if (_preparedDownloads.containsKey(destinationFile)) {
                if (start) {
                    // Move from _preparedDownloads to _pendingDownloads
                    downloadTask = _preparedDownloads.get(destinationFile);
                    _pendingDownloads.put(destinationFile, downloadTask);
                    _preparedDownloads.remove(destinationFile);
                    downloadTask.start();
                }
            } else if (!_pendingDownloads.containsKey(destinationFile) && !_completedDownloads
                    .contains(destinationFile)) {
                //Only download files that are not in the queue or already downloaded
                URL httpDownloadFrom = new URL(fullDownloadUrl);
                File tempFile = new File(
                        rootTempDir, destinationFileName);
                DpsLog.v(DpsLogCategory.DOWNLOAD, "Requesting download of file. file:%s",
                        destinationFileName);
                downloadTask =
                        _downloadManager.createDownload(httpDownloadFrom,
                                tempFile,
                                destinationFile,
                                destinationHashNameToAuthenticate,
                                requestHttpHeaders,
                                _response);

                _taskToSourceMap.put(downloadTask, destinationFileName);

                if (start) {
                    // Started right away, so it is tracked as pending
                    _pendingDownloads.put(destinationFile, downloadTask);
                    downloadTask.start();
                } else {
                    _preparedDownloads.put(destinationFile, downloadTask);
                }
            } else {
                // Reached for a file already pending or completed; the request is ignored and null
                // is returned.
                DpsLog.v(DpsLogCategory.DOWNLOAD,
                        "Not downloading file. File was already added to download queue or " +
                                "downloaded. file:%s", destinationFileName);
            }
        }

        return downloadTask;
    }
}
