/*
 * Caller-facing handle for one download request, wrapping a DpsDownloadRunnable that the manager
 * may share among several tasks aimed at the same destination file. Control calls (start, pause,
 * resume, cancel) change the status under _statusLock and forward to the runnable. Runnable
 * callbacks come back through the package-private onTaskRunnable methods and are passed on to the
 * response. Started and progress events reach it only while the status is DOWNLOADING.
 */
package com.cytaza.android2.downloadmanager;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.File;

public class DpsDownloadTask {
    private final DpsDownloadRunnable _taskRunnable;
    private final IDpsDownloadTaskResponse _response;
    private DpsDownloadTaskStatus _status;
    private final Object _statusLock = new Object();

    public DpsDownloadTask(DpsDownloadRunnable taskRunnable, IDpsDownloadTaskResponse response) {
        _status = DpsDownloadTaskStatus.UNKNOWN;

        _taskRunnable = taskRunnable;
        // Registers with the runnable at construction, so release is needed to undo it.
        _taskRunnable.attachTask(this);
        _response = response;
    }

    public File getDownloadToFile() {
        return _taskRunnable.getDownloadToFile();
    }

    /**
     * Read without taking _statusLock.
     */
    public DpsDownloadTaskStatus getStatus() {
        return _status;
    }

    public void start() {
        synchronized (_statusLock) {
            _status = DpsDownloadTaskStatus.DOWNLOADING;
            // Runs while the lock is held, so a concurrent pause or cancel waits until the
            // runnable has been told to start.
            _taskRunnable.start(this);
        }
    }

    public void pause() {
        synchronized (_statusLock) {
            // CANCELLED is final for pause and resume, but start has no such check and will set
            // DOWNLOADING again.
            if (DpsDownloadTaskStatus.CANCELLED == _status) {
                // Cannot pause if cancelled
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.pause failed(_status=%s)", _status.toString());
            }
            else {
                _status = DpsDownloadTaskStatus.PAUSED;
                _taskRunnable.pause(this);
            }
        }
    }

    public void resume() {
        synchronized (_statusLock) {
            if (DpsDownloadTaskStatus.CANCELLED == _status) {
                // Cannot resume if cancelled
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.resume failed(_status=%s)", _status.toString());
            }
            else {
                _status = DpsDownloadTaskStatus.DOWNLOADING;
                _taskRunnable.resume(this);
            }
        }
    }

    public void cancel() {
        synchronized (_statusLock) {
            // A second cancel is a no-op, so the runnable sees at most one cancel from this task
            // until start resets the status.
            if (_status != DpsDownloadTaskStatus.CANCELLED) {
                _status = DpsDownloadTaskStatus.CANCELLED;
                _taskRunnable.cancel(this);
            }
        }
    }

    public void release() {
        // Not guarded by _statusLock and leaves the status unchanged.
        _taskRunnable.detachTask(this);
    }

    void onTaskRunnableStarted() {
        // A paused or cancelled task drops these events even if the shared runnable keeps
        // reporting.
        if (_status == DpsDownloadTaskStatus.DOWNLOADING) {
            _response.onTaskStarted(this);
        }
    }

    void onTaskRunnableProgress(long progress, long total) {
        if (_status == DpsDownloadTaskStatus.DOWNLOADING) {
            _response.onTaskProgress(this, progress, total);
        }
    }

    void onTaskRunnableDone(DpsDownloadTaskStatus status, Throwable exception) {
        synchronized (_statusLock) {
            _status = status;
        }
        // Called outside the lock, so the response can call back into this task without blocking
        // on _statusLock.
        _response.onTaskDone(this, status, exception);
    }
}
