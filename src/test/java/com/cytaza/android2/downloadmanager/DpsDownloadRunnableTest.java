/*
 * Checks downloads made through DpsDownloadManager against the local StandInServer. Each test
 * builds tasks with download(), starts them, and reads their outcomes from the _done queue, which
 * the shared _response listener fills. Two tasks for the same temp and destination files both
 * succeed, leave the served bytes at dest and remove the temp file, and a later task for the same
 * file still reports success. A checksum that does not match fails with a verification error and
 * leaves neither file behind. The server is started before each test and stopped after it.
 */
package com.cytaza.android2.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.operation.exceptions.DistributionException;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** File downloads through DpsDownloadManager and DpsDownloadRunnable, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class DpsDownloadRunnableTest {

    /**
     * The served article's own bytes, which the downloaded file must equal byte for byte.
     */
    private static final File SOURCE = new File("stubs/content/article/welcome/index.html");
    /**
     * Checksum the downloaded bytes must verify against; the first test succeeds only with it.
     */
    private static final String MD5 = "9232decd41cd81444e20e40e3bb566cd";

    @Rule
    public final TemporaryFolder _folder = new TemporaryFolder();

    private final DpsDownloadManager _manager = MainApplication.getApplication().getApplicationGraph().get(DpsDownloadManager.class);
    /**
     * Each outcome is delivered here by the callback and taken by next(), so the test thread waits
     * on outcomes instead of sharing other state with the download.
     */
    private final BlockingQueue<Object[]> _done = new LinkedBlockingQueue<>();
    private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {
        @Override
        public void onTaskStarted(DpsDownloadTask task) {
        }

        @Override
        public void onTaskProgress(DpsDownloadTask task, long progress, long total) {
        }

        @Override
        public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable exception) {
            // Each entry is {task, status, exception}; the tests read index 1 for the status and
            // index 2 for the error.
            _done.add(new Object[] { task, status, exception });
        }
    };

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aDownloadLandsItsFileForEveryTaskThatAskedForIt() throws Exception {
        File temp = new File(_folder.getRoot(), "temp/index.html");
        File dest = new File(_folder.getRoot(), "dest/index.html");
        DpsDownloadTask first = download(temp, dest, MD5);
        DpsDownloadTask second = download(temp, dest, MD5);
        // Both tasks are started before any outcome is read, so they run against the same temp and
        // dest paths at the same time.
        first.start();
        second.start();

        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, next()[1]);
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, next()[1]);
        assertArrayEquals(Files.readAllBytes(SOURCE.toPath()), Files.readAllBytes(dest.toPath()));
        assertFalse(temp.exists());

        // Run after dest already holds the file, to check that a repeat request still ends with
        // SUCCEEDED and reports this task as its own.
        DpsDownloadTask again = download(temp, dest, MD5);
        again.start();
        Object[] done = next();
        assertEquals(again, done[0]);
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, done[1]);
    }

    @Test
    public void aWrongMd5FailsTheDownload() throws Exception {
        File temp = new File(_folder.getRoot(), "temp/index.html");
        File dest = new File(_folder.getRoot(), "dest/index.html");
        // Thirty-two zeros differ from MD5, so verification has to fail.
        download(temp, dest, "00000000000000000000000000000000").start();

        Object[] done = next();
        assertEquals(DpsDownloadTaskStatus.FAILED, done[1]);
        assertEquals(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED, ((DistributionException) done[2]).getErrorCode());
        assertFalse(dest.exists());
        assertFalse(temp.exists());
    }

    private DpsDownloadTask download(File temp, File dest, String md5) throws Exception {
        // Every task asks for the same file on the loopback port that the other tests here also
        // use; the null argument is passed as is.
        return _manager.createDownload(new URL("http://127.0.0.1:8765/delivery/article/welcome/index.html"), temp, dest, md5, null, _response);
    }

    private Object[] next() throws InterruptedException {
        // Waits at most ten seconds; poll returns null on timeout, and the assertion turns that
        // into a failure instead of a hang.
        Object[] done = _done.poll(10, TimeUnit.SECONDS);
        assertTrue("no download finished", done != null);
        return done;
    }
}
