package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.collectionview.pinning.PinView;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.operation.OperationState;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** PinManager's rules that J16 rests on; a class of its own, since a launch after PinningJobTest's test in one JVM timed out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class PinManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** PinManager.pauseDownloads holds the running pin (as the reader's own downloads do) until resumeDownloads. */
    @Test
    public void aPausedPinWaitsForItsResume() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        PinManager pins = MainApplication.getApplication().getApplicationGraph().get(PinManager.class);
        PinningJobTest.find(activity.getWindow().getDecorView(), PinView.class).performClick();
        NavigationJobsTest.waitFor("no pin started", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !PinningJobTest.pinned().isEmpty();
            }
        });
        final FilteredCollection top = PinningJobTest.pinned().get(0);
        pins.pauseDownloads();
        assertEquals(OperationState.PAUSED, pins.getPinOperation(top).getState());
        Thread.sleep(2000);
        assertTrue(top.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS));
        pins.resumeDownloads();
        NavigationJobsTest.waitFor("not pinned after the resume", new Callable<Boolean>() {
            @Override public Boolean call() {
                return top.isPinStateSet(FilteredCollection.PinState.PINNED);
            }
        });
    }
}
