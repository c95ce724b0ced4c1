/*
 * Downloads one URL into a temp file for any number of DpsDownloadTask objects and moves the
 * result to its destination. A task joins the active set through start or resume; the first such
 * call while no worker is submitted hands the runnable to the manager. run tells the tasks active
 * at that moment that it started, downloads, and on success or failure gives the final status to
 * the tasks still active, then has the manager drop the runnable. pause and cancel take a task out
 * of the active set and cancel the HTTP call when none remains, after which run either restarts
 * because a task rejoined or exits with the temp file kept for a later Range resume. The task sets
 * and the _submitted and _succeeded flags are guarded by this object's monitor, and task callbacks
 * are made outside it.
 */
package com.cytaza.android2.downloadmanager;

import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.google.common.io.BaseEncoding;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

/**
 * One HTTP download into a temp file, shared by every DpsDownloadTask for the same destination.
 * An existing temp file is resumed with a Range request. When the transfer ends the file's MD5 is
 * checked (if one is expected, as hex or Base64) and the file is moved to its destination. The
 * transfer stops only when no attached task still wants it.
 */
public class DpsDownloadRunnable implements Runnable {
    /**
     * One client for every download, with timeouts set once in the static block.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    /**
     * During the transfer progress goes out only after at least this many new bytes, plus one
     * final report.
     */
    private static final long PROGRESS_STEP_BYTES = 64 * 1024;

    static {
        HTTP_CLIENT.setConnectTimeout(10, TimeUnit.SECONDS);
        HTTP_CLIENT.setReadTimeout(30, TimeUnit.SECONDS);
    }

    private final DpsDownloadManager _downloadManager;
    private final URL _httpUrl;
    private final File _tempFile;
    private final File _destFile;
    /**
     * MD5 as hex or Base64; null or empty skips verification.
     */
    private final String _expectedHash;
    /**
     * Added in order to every request; may be null.
     */
    private final List<NameValuePair> _headers;

    /**
     * Guarded by this: every attached task, and those of them that want the transfer to run.
     */
    private final Set<DpsDownloadTask> _tasks = new LinkedHashSet<>();
    private final Set<DpsDownloadTask> _activeTasks = new LinkedHashSet<>();
    /**
     * True from submission until the worker leaves run.
     */
    private boolean _submitted = false;
    /**
     * Once true, later runs skip the download and report SUCCEEDED at once, and pause or cancel
     * send no callback.
     */
    private boolean _succeeded = false;
    /**
     * Volatile so stopTransfer on another thread sees the current call without taking the lock.
     */
    private volatile Call _call = null;

    public DpsDownloadRunnable(DpsDownloadManager downloadManager, URL httpUrl, File tempFile, File destFile, String expectedHash, List<NameValuePair> headers) {
        _downloadManager = downloadManager;
        _httpUrl = httpUrl;
        _tempFile = tempFile;
        _destFile = destFile;
        _expectedHash = expectedHash;
        _headers = headers;
    }

    File getDownloadToFile() {
        return _destFile;
    }

    /**
     * Attaching neither makes the task active nor submits the runnable.
     */
    synchronized void attachTask(DpsDownloadTask task) {
        _tasks.add(task);
    }

    /**
     * When the last task leaves, the runnable is dropped from the manager and any transfer stops.
     */
    void detachTask(DpsDownloadTask task) {
        boolean abandoned;
        synchronized (this) {
            _tasks.remove(task);
            _activeTasks.remove(task);
            abandoned = _tasks.isEmpty();
        }
        // The stop and the manager call run outside the lock.
        if (abandoned) {
            stopTransfer();
            _downloadManager.cancelTaskRunnable(this);
        }
    }

    void start(DpsDownloadTask task) {
        // Starting is the same as resuming.
        resume(task);
    }

    void resume(DpsDownloadTask task) {
        boolean submit;
        synchronized (this) {
            _tasks.add(task);
            _activeTasks.add(task);
            // Only the first call while no worker is submitted hands the runnable to the manager;
            // later callers join the transfer already running, and run's restart loop picks up
            // those that join after a stop was asked for.
            submit = !_submitted;
            _submitted = true;
        }
        if (submit) {
            _downloadManager.resumeTaskRunnable(this);
        }
    }

    void pause(DpsDownloadTask task) {
        // No PAUSED callback when the transfer has already succeeded.
        if (removeActive(task, false)) {
            task.onTaskRunnableDone(DpsDownloadTaskStatus.PAUSED, null);
        }
    }

    void cancel(DpsDownloadTask task) {
        // Cancelling also detaches the task, so the runnable may lose its last task.
        if (removeActive(task, true)) {
            task.onTaskRunnableDone(DpsDownloadTaskStatus.CANCELLED, null);
        }
    }

    /**
     * Returns false when the transfer had already succeeded. The transfer stops once no task wants
     * it; a cancelled transfer that no task is attached to also loses its temp file.
     */
    private boolean removeActive(DpsDownloadTask task, boolean detach) {
        boolean stop;
        boolean deleteTemp;
        boolean succeeded;
        synchronized (this) {
            _activeTasks.remove(task);
            if (detach) {
                _tasks.remove(task);
            }
            succeeded = _succeeded;
            stop = _activeTasks.isEmpty();
            // Only when no worker is submitted; while one is, run deletes the temp file on its way
            // out if no task is left.
            deleteTemp = detach && _tasks.isEmpty() && !_submitted && !succeeded;
        }
        if (stop) {
            stopTransfer();
        }
        if (deleteTemp) {
            _tempFile.delete();
        }
        return !succeeded;
    }

    private void stopTransfer() {
        // Read once so the null check and the cancel use the same call.
        Call call = _call;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void run() {
        // Only the tasks active now hear of the start; those that join later do not.
        for (DpsDownloadTask task : getActiveTasks()) {
            task.onTaskRunnableStarted();
        }

        DpsDownloadTaskStatus status;
        Throwable error = null;
        List<DpsDownloadTask> tasks;
        while (true) {
            try {
                // A restart after a raced stop skips the transfer if it has already completed.
                if (!isSucceeded()) {
                    download();
                }
                status = DpsDownloadTaskStatus.SUCCEEDED;
            } catch (Throwable t) {
                // A cancelled call means a stop was asked for; anything else is a failure.
                Call call = _call;
                status = call != null && call.isCanceled() ? DpsDownloadTaskStatus.PAUSED : DpsDownloadTaskStatus.FAILED;
                error = status == DpsDownloadTaskStatus.FAILED ? t : null;
            }
            // Cleared so the next attempt's catch block never sees this attempt's cancelled call,
            // for example when mkdirs fails before a new call is set.
            _call = null;
            synchronized (this) {
                if (status == DpsDownloadTaskStatus.PAUSED) {
                    // A stop that raced with a new start or resume: carry on from the temp file.
                    if (!_activeTasks.isEmpty()) {
                        // Clears the thread's interrupt flag so the retried download's read loop
                        // does not abort at once.
                        Thread.interrupted();
                        continue;
                    }
                    // No task attached: the partial file is no longer wanted.
                    if (_tasks.isEmpty()) {
                        _tempFile.delete();
                    }
                    // Lets the next resume submit the runnable again.
                    _submitted = false;
                    return;
                }
                // FAILED leaves _succeeded false, so a later request retries.
                _succeeded = status == DpsDownloadTaskStatus.SUCCEEDED;
                // Snapshot so the callbacks below run outside the lock.
                tasks = new ArrayList<>(_activeTasks);
                _activeTasks.clear();
                // Finished either way: a later request for this file needs a new runnable. This
                // also cancels this worker's own future, so the interrupt is cleared again.
                _downloadManager.cancelTaskRunnable(this);
                Thread.interrupted();
                _submitted = false;
            }
            break;
        }

        DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadRunnable finished(%s) file:%s", status, _destFile);
        for (DpsDownloadTask task : tasks) {
            task.onTaskRunnableDone(status, error);
        }
    }

    private synchronized boolean isSucceeded() {
        return _succeeded;
    }

    private synchronized List<DpsDownloadTask> getActiveTasks() {
        return new ArrayList<>(_activeTasks);
    }

    private void download() throws IOException, DistributionException {
        File parent = _tempFile.getParentFile();
        // exists is checked again after mkdirs fails, so a directory created concurrently still
        // counts.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("Could not create directory " + parent);
        }

        // length is 0 for a missing file, so a fresh download sends no Range header.
        long existing = _tempFile.length();
        Request.Builder builder = new Request.Builder().url(_httpUrl);
        if (_headers != null) {
            for (NameValuePair header : _headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        if (existing > 0) {
            // 1048576 bytes on disk gives "bytes=1048576-".
            builder.header("Range", "bytes=" + existing + "-");
        }

        Call call = HTTP_CLIENT.newCall(builder.build());
        // Published before execute so stopTransfer on another thread can cancel it.
        _call = call;
        // A pause between the caller's check and the line above found no call to cancel;
        // cancelling here makes execute fail, and run treats it as a stop.
        if (isSucceeded() || getActiveTasks().isEmpty()) {
            call.cancel();
        }
        Response response = call.execute();
        try {
            int code = response.code();
            // The IOException ends the run as FAILED unless the call was cancelled; a later resume
            // starts from byte 0.
            if (code == 416 && existing > 0) {
                // The temp file does not fit the remote file; start over.
                _tempFile.delete();
                throw new IOException("Range not satisfiable for " + _httpUrl);
            }
            if (code != 200 && code != 206) {
                // 404 becomes NOT_FOUND, any other code other than 200 or 206 BAD_RESPONSE.
                throw new DistributionException(code == 404 ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.BAD_RESPONSE,
                        "Download failed. ", null, _httpUrl, code);
            }
            // 200 means the server sent the whole file despite the Range, so the temp file is
            // overwritten rather than appended to.
            boolean append = code == 206;
            long downloaded = append ? existing : 0;
            long contentLength = response.body().contentLength();
            // -1 when the length is unknown; with 206 the bytes already on disk count, so 1000
            // existing plus a 4000-byte body gives 5000.
            long total = contentLength < 0 ? -1 : downloaded + contentLength;

            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(_tempFile, append);
            try {
                byte[] buffer = new byte[16 * 1024];
                long reported = downloaded;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // An interrupt cancels the call, so run's catch block treats the failure as a
                    // stop rather than an error.
                    if (Thread.currentThread().isInterrupted()) {
                        call.cancel();
                        throw new IOException("Download interrupted");
                    }
                    out.write(buffer, 0, read);
                    downloaded += read;
                    if (downloaded - reported >= PROGRESS_STEP_BYTES) {
                        reported = downloaded;
                        reportProgress(downloaded, total);
                    }
                }
            } finally {
                out.close();
            }
            // With an unknown total the final report uses the byte count as the total, so it shows
            // the transfer complete.
            reportProgress(downloaded, total < 0 ? downloaded : total);
        } finally {
            response.body().close();
        }

        // The hash is checked before the move, so a file that fails the check never reaches the
        // destination.
        verifyHash();
        moveToDestination();
    }

    private void reportProgress(long downloaded, long total) {
        for (DpsDownloadTask task : getActiveTasks()) {
            task.onTaskRunnableProgress(downloaded, total);
        }
    }

    private void verifyHash() throws IOException, DistributionException {
        if (_expectedHash == null || _expectedHash.isEmpty()) {
            return;
        }
        byte[] digest;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(_tempFile);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        // Trimmed; hex is compared ignoring case, Base64 exactly.
        String expected = _expectedHash.trim();
        if (!expected.equalsIgnoreCase(BaseEncoding.base16().encode(digest))
                && !expected.equals(BaseEncoding.base64().encode(digest))) {
            // A corrupt file must not be resumed.
            _tempFile.delete();
            throw new DistributionException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED,
                    "MD5 mismatch for " + _destFile.getName() + ". ", null, _httpUrl, -1);
        }
    }

    private void moveToDestination() throws IOException {
        File parent = _destFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("Could not create directory " + parent);
        }
        // An existing destination is removed first because File.renameTo is not guaranteed to
        // replace it.
        if (_destFile.exists() && !_destFile.delete()) {
            throw new IOException("Could not replace " + _destFile);
        }
        if (!_tempFile.renameTo(_destFile)) {
            // Temp and destination may be on different volumes.
            InputStream in = new FileInputStream(_tempFile);
            try {
                OutputStream out = new FileOutputStream(_destFile);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // The copy succeeded, so the temp file is no longer needed.
            _tempFile.delete();
        }
    }
}
