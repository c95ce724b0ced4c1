/*
 * Tests the operations framework under Robolectric. An article download list built by
 * OperationFactory is run against StandInServer and checked for step order, progress, failure and
 * installation through CollectionDownloadManager. A small gated Operation subclass, Step, tests
 * pause, resume, cancel and double start, both alone and as a child of an OperationList.
 * PrioritizedTaskScheduler is checked for the order in which it runs tasks that are waiting.
 * Entities come from the application's Dagger graph through the two fields. Each server-backed
 * test stops StandInServer in finally, so a failed assertion does not leave it running for the
 * next test.
 */
package com.cytaza.android2.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.controller.CollectionScrollPositionManager;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.operation.article.CollectionDownloadManager;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.PrioritizedTaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dagger.ObjectGraph;
import stubs.server.StandInServer;

/** The operations framework, through the article download and with small steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class OperationTest {

    /**
     * Each test instance reads the application graph once; the EntityFactory taken from it builds
     * every article and collection these tests use.
     */
    private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();
    private final EntityFactory _factory = _graph.get(EntityFactory.class);

    @Test
    public void articleDownloadListRunsItsStepsInOrderAndReportsProgress() throws Exception {
        // The listener and the handler run on operation threads, so both lists are synchronized
        // wrappers. The expected step order holds only if each child reports COMPLETED exactly
        // once.
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final List<OperationProgress> progress = Collections.synchronizedList(new ArrayList<OperationProgress>());
        OperationChildItemListener listener = new OperationChildItemListener() {
            @Override
            public void onOperationChildItemStateChange(Operation<OperationProgress> operation, OperationState state) {
                if (state == OperationState.COMPLETED) {
                    steps.add(operation.getClass().getSimpleName());
                }
            }
        };
        Signal.Handler<Operation<OperationProgress>> progressHandler = new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> operation) {
                // getProgress can return null, so the loop below skips null entries and the final
                // entry is asserted to be null.
                progress.add(operation.getProgress());
            }
        };

        StandInServer.start();
        try {
            Article article = refreshedArticle("welcome");
            OperationList list = downloadList(article);
            // The listener and the handler are attached before start so that no early event is
            // missed. The handler is removed only after waitForCompletion, so every dispatch made
            // during the run is recorded.
            list.addOperationChildItemListener(listener);
            list.getProgressSignal().add(progressHandler);
            list.start();
            list.waitForCompletion();
            list.getProgressSignal().remove(progressHandler);

            assertEquals(OperationState.COMPLETED, list.getState());
            assertEquals(Arrays.asList("ManifestXmlDownloadOperation", "ManifestXmlParseOperation",
                    "ArticleDownloadAndParseOperation"), steps);
            assertTrue(new File(article.getRoot(), "index.html").isFile());
            assertTrue(article.isParsed());
        } finally {
            StandInServer.stop();
        }
        // The page's 493 bytes were reported, and the progress is cleared once the last step ends.
        long most = 0;
        // Keeps the largest current progress among the non-null entries; for example, [null, 120,
        // 493, null] gives 493. The get(size - 1) below throws if nothing was dispatched, so the
        // list must not be empty.
        for (OperationProgress step : progress) {
            most = step == null ? most : Math.max(most, step.getCurrentProgress());
        }
        assertEquals(493, most);
        assertNull(progress.get(progress.size() - 1));
    }

    /**
     * The assertions expect this article's download to fail with response code 403, carried by a
     * DistributionException, and no index.html to be written.
     */
    @Test
    public void aFailingStepFailsTheListWithItsThrowable() throws Exception {
        StandInServer.start();
        try {
            Article article = refreshedArticle("premium");
            OperationList list = downloadList(article);
            list.start();
            list.waitForCompletion();

            assertEquals(OperationState.FAILED, list.getState());
            // The cast assumes the list's throwable is a DistributionException; any other type
            // fails the test with a ClassCastException.
            assertEquals(403, ((DistributionException) list.getThrowable()).getResponseCode());
            assertFalse(new File(article.getRoot(), "index.html").exists());
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void anArticleRequestedThroughTheCollectionDownloadManagerIsInstalled() throws Exception {
        StandInServer.start();
        try {
            // getPublication is called before the entities are built, and its result is not used.
            MainApplication.getPublication();
            Article article = refreshedArticle("welcome");
            Collection collection = _factory.getOrCreateCollection(shell(new CollectionDescriptor(), "/view/top"));
            // The article becomes the collection's only sideloaded element, and the root element
            // below has no parent collection and wraps the collection itself.
            CollectionElement element = _factory.createCollectionElementForSideloading(collection, article, 0, 0);
            collection.setSideloadedCollectionElements(Arrays.asList(element));
            CollectionElement root = _factory.createCollectionElementForSideloading(null, collection, 0, 0);
            SignalFactory signals = _graph.get(SignalFactory.class);
            CollectionDownloadManager manager = new CollectionDownloadManager(root, true, new CollectionScrollPositionManager(root,
                    collection, CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, signals, false), signals);

            // A blocker keyed on this test instance holds downloads back, so the request stays
            // INITIALIZED. A second request for the same element must return the same operation,
            // not a new one. Removing the blocker lets the download run.
            manager.addDownloadBlocker(this, false);
            Operation<OperationProgress> download = manager.requestArticleDownload(collection, element, article, 0, false);
            assertSame(download, manager.requestArticleDownload(collection, element, article, 0, false));
            assertEquals(OperationState.INITIALIZED, download.getState());
            manager.removeDownloadBlocker(this);
            download.waitForCompletion();

            assertEquals(OperationState.COMPLETED, download.getState());
            assertTrue(article.isInstalled(true));
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void pauseAndCancelStopWorkOnlyWhereTheOperationAllowsIt() throws Exception {
        // The gate is opened while the step is paused, yet finished must stay closed for 200 ms:
        // the test expects a paused step not to get past checkForInterruption until resume is
        // called.
        Step pausable = new Step(true);
        pausable.start();
        pausable.running.await();
        assertTrue(pausable.pause());
        pausable.gate.countDown();
        assertFalse(pausable.finished.await(200, TimeUnit.MILLISECONDS));
        assertEquals(OperationState.PAUSED, pausable.getState());
        assertTrue(pausable.resume());
        pausable.waitForCompletion();
        assertEquals(OperationState.COMPLETED, pausable.getState());

        // This step's gate is never opened, so only the cancel can end its loop. Once it is
        // CANCELLED, a second cancel returns false.
        Step cancelable = new Step(true);
        cancelable.start();
        cancelable.running.await();
        assertTrue(cancelable.cancel());
        cancelable.waitForCompletion();
        assertEquals(OperationState.CANCELLED, cancelable.getState());
        assertFalse(cancelable.cancel());

        // A step built with controllable false must refuse both pause and cancel, and it completes
        // only when its gate opens.
        Step fixed = new Step(false);
        fixed.start();
        fixed.running.await();
        assertFalse(fixed.pause());
        assertFalse(fixed.cancel());
        fixed.gate.countDown();
        fixed.waitForCompletion();
        assertEquals(OperationState.COMPLETED, fixed.getState());
    }

    @Test
    public void cancellingAListCancelsItsRunningChildAndSkipsTheRest() throws Exception {
        // Each item's submitOperation starts its step and returns it. The list is cancelled while
        // the first step waits on a closed gate, so the second step is never submitted and stays
        // INITIALIZED.
        final Step first = new Step(true);
        final Step second = new Step(true);
        OperationList list = new OperationList() {
            @Override
            protected OperationListItem[] getItems() {
                return new OperationListItem[] { item(first), item(second) };
            }

            private OperationListItem item(final Step step) {
                return new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        return true;
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Exception {
                        step.start();
                        return step;
                    }
                };
            }
        };
        // Every operation these tests build themselves gets postConstruct before it is started or
        // run, as the Step constructor also does.
        list.postConstruct();
        list.start();
        first.running.await();
        assertTrue(list.cancel());
        list.waitForCompletion();

        assertEquals(OperationState.CANCELLED, list.getState());
        assertEquals(OperationState.CANCELLED, first.getState());
        assertEquals(OperationState.INITIALIZED, second.getState());
    }

    @Test
    public void aSecondStartThrowsDoubleStartException() throws Exception {
        // run executes doWork on the calling thread, and the gate is opened first so doWork
        // returns at once. A start after that must throw. The second step is started twice while
        // its gate is closed. Its gate is then opened and waited on so that no thread is left
        // blocked.
        Step step = new Step(false);
        step.gate.countDown();
        step.run();
        try {
            step.start();
            fail("started after it ran");
        } catch (Operation.DoubleStartException expected) {
        }
        Step other = new Step(false);
        other.start();
        try {
            other.start();
            fail("started twice");
        } catch (Operation.DoubleStartException expected) {
        }
        other.gate.countDown();
        other.waitForCompletion();
    }

    @Test
    public void prioritizedTaskSchedulerRunsWaitingTasksLowestPriorityFirst() throws Exception {
        // The single-thread executor runs one task at a time, so the blocking first task holds it
        // while the four tasks below wait in the queue.
        PrioritizedTaskScheduler<Integer, Runnable> scheduler = new PrioritizedTaskScheduler<>(Executors.newSingleThreadExecutor(), 1);
        final CountDownLatch gate = new CountDownLatch(1);
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(4);
        // This task, at priority 0, waits on gate. Until gate opens, a, b, c and d can only queue,
        // so they run in priority order rather than in arrival order.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, 0);
        Runnable a = record("a", order, done), b = record("b", order, done), c = record("c", order, done), d = record("d", order, done);
        scheduler.schedule(a, null);
        scheduler.schedule(b, 5);
        scheduler.schedule(c, 3);
        scheduler.schedule(d, 9);
        // d is scheduled again with priority 1. The latch of 4 and the expected order [d, c, b, a]
        // mean it runs once, at the new priority. Lower numbers run first, and a, with a null
        // priority, runs after all numbered tasks.
        scheduler.schedule(d, 1);
        gate.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("d", "c", "b", "a"), order);
    }

    private Article refreshedArticle(String name) throws Exception {
        // refresh is waited on so that the shell's data is loaded before the article is used.
        Article article = _factory.getOrCreateArticle(shell(new ArticleDescriptor(), "/article/" + name));
        article.refresh().waitForCompletion();
        return article;
    }

    private OperationList downloadList(Article article) {
        // Places the article in the "/view/top" collection at position 0, then asks
        // OperationFactory for the download-and-parse list of that element.
        Collection collection = _factory.getOrCreateCollection(shell(new CollectionDescriptor(), "/view/top"));
        CollectionElement element = _factory.createCollectionElement(collection, article, 0, 0, null, null);
        return _graph.get(OperationFactory.class).createArticleDownloadAndParseOperationList(article, element, null);
    }

    private static <D extends EntityDescriptor> D shell(D desc, String selfHref) {
        // Example: "/article/welcome" gives the name "welcome" and the entityId
        // "urn:sample:article:welcome". The path needs a '/' after its first character; for "/x",
        // substring(1, 0) throws.
        desc.selfHref = selfHref;
        desc.name = selfHref.substring(selfHref.lastIndexOf('/') + 1);
        desc.entityId = "urn:sample:" + selfHref.substring(1, selfHref.lastIndexOf('/')) + ":" + desc.name;
        desc.isShell = true;
        return desc;
    }

    private static Runnable record(final String name, final List<String> order, final CountDownLatch done) {
        return new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread, appending to the synchronized order list before
                // counting down done.
                order.add(name);
                done.countDown();
            }
        };
    }

    /** Runs until its gate opens, checking for pause and cancel meanwhile when it is controllable. */
    private static class Step extends Operation<OperationProgress> {
        /**
         * running opens when doWork starts, gate is opened by the test to let doWork finish, and
         * finished opens only after the last interruption check has passed.
         */
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);

        Step(boolean controllable) {
            super(false);
            // Pausing and cancelling are both switched on or both off by the one flag.
            // postConstruct runs here, so callers can start a Step right away.
            _isCancelable = controllable;
            _isPausable = controllable;
            postConstruct();
        }

        @Override
        protected void doWork() throws Throwable {
            running.countDown();
            // Polls the gate every 10 ms and calls checkForInterruption between waits, so a pause
            // or cancel acts within about one poll. The check after the loop catches a request
            // made just as the gate opened, and that check is what keeps finished closed in the
            // pause test.
            while (!gate.await(10, TimeUnit.MILLISECONDS)) {
                checkForInterruption();
            }
            checkForInterruption();
            finished.countDown();
        }
    }
}
