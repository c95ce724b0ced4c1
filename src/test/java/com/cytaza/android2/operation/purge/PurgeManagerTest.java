/*
 * Tests which downloaded articles PurgeManager removes after a disk-full report. Four articles are
 * written to disk with last-access times 1 to 4. ShadowStatFs reports the storage as almost full,
 * and purge blockers are registered, some of them released again. Then onDiskFullFailure is
 * called. The test idles the main looper until the released article is purged or ten seconds pass.
 * It then checks that only that article is gone.
 */
package com.cytaza.android2.operation.purge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import dagger.ObjectGraph;

/** What PurgeManager leaves on disk when storage runs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class PurgeManagerTest {

    /**
     * Each article's index.html is BLOCK bytes long, and the block count for the storage stats is
     * also computed in units of BLOCK.
     */
    private static final int BLOCK = 4096;

    private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

    @Test
    public void aPurgeSkipsBlockedAndPinnedArticlesAndFreesTheLeastRecentlyUsedFirst() throws Exception {
        Article blocked = downloaded("blocked", 1);
        Article pinned = downloaded("pinned", 2);
        Article released = downloaded("released", 3);
        Article recent = downloaded("recent", 4);
        PurgeManager purgeManager = _graph.get(PurgeManager.class);
        // The disk is full short of one block, one article's size.
        int blocks = (int) (2 * PurgeManager.MIN_FREE_BYTES / BLOCK) - 1;
        // The same count is registered as the total, free and available blocks. Example: if
        // MIN_FREE_BYTES were 40960, blocks would be 2 * 40960 / 4096 - 1 = 19.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        // After these calls, blocked keeps one reader, pinned holds a blocker registered with
        // true, and released and recent hold none. The two oldest articles are blocked or pinned,
        // so released, at time 3, is the least recently used article that can be purged, and
        // recent, at time 4, must survive.
        Object reader = new Object();
        Object otherReader = new Object();
        purgeManager.registerPurgeBlocker(blocked, reader, false);
        purgeManager.registerPurgeBlocker(blocked, otherReader, false);
        purgeManager.unregisterPurgeBlocker(blocked, otherReader, false, false);
        purgeManager.registerPurgeBlocker(pinned, "collection", true);
        purgeManager.registerPurgeBlocker(released, reader, false);
        purgeManager.unregisterPurgeBlocker(released, reader, false, false);

        // As FileListDownloadOperation reports a download that failed for want of space.
        purgeManager.onDiskFullFailure();
        // Stops once released reports NOTHING and its folder is gone, or when the ten-second
        // deadline passes; after a timeout, the assertions below fail. Each pass idles the main
        // looper so that work posted to it can run.
        long end = System.currentTimeMillis() + 10000;
        while ((!released.isDownloaded(Article.DownloadPart.NOTHING) || released.getRoot().exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertKept(blocked);
        assertKept(pinned);
        assertPurged(released);
        assertKept(recent);
    }

    /**
     * mkdirs is asserted, so the article's folder must not already exist. The inline operation is
     * run synchronously and marks the article downloaded through MANIFEST_XML. It also stores the
     * given last-access time and persists the article.
     */
    private Article downloaded(String name, final long lastAccessed) throws Exception {
        ArticleDescriptor desc = new ArticleDescriptor();
        desc.selfHref = "/article/" + name;
        desc.name = name;
        final Article article = _graph.get(EntityFactory.class).getOrCreateArticle(desc);
        File root = article.getRoot();
        assertTrue(root.mkdirs());
        Files.write(new File(root, "index.html").toPath(), new byte[BLOCK]);
        Operation<OperationProgress> download = new Operation<OperationProgress>(true) {
            @Override
            protected void doWork() throws Throwable {
                article.setDownloaded(_key, this, Article.DownloadPart.DOWNLOAD_INITIATED, Article.DownloadPart.MANIFEST_XML);
                article.setLastAccessedTime(_key, lastAccessed);
                article.persist();
            }
        };
        download.postConstruct();
        // The owner is set before run, and the setters in doWork receive the operation's _key and
        // the operation itself.
        download.setOwner(article);
        download.run();
        assertEquals(OperationState.COMPLETED, download.getState());
        return article;
    }

    private static void assertKept(Article article) {
        // The article id is the failure message, so a failed check names the article that failed
        // it.
        assertTrue(article.getId(), article.isDownloaded(Article.DownloadPart.MANIFEST_XML));
        assertTrue(article.getId(), new File(article.getRoot(), "index.html").exists());
    }

    private static void assertPurged(Article article) {
        assertTrue(article.getId(), article.isDownloaded(Article.DownloadPart.NOTHING));
        assertFalse(article.getId(), article.getRoot().exists());
    }
}
