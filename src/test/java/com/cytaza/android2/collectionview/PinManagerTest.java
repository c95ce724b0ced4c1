package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.collectionview.pinning.PinView;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.OperationState;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.WithStandInServer;

/** PinManager's rules that pinning rests on; a class of its own, since a launch after PinningJobTest's test in one JVM timed out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class PinManagerTest extends WithStandInServer {

    /** PinManager.pauseDownloads holds the running pin (as the reader's own downloads do) until resumeDownloads. */
    @Test
    public void aPausedPinWaitsForItsResume() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        PinManager pins = MainApplication.getApplication().getApplicationGraph().get(PinManager.class);
        NavigationJobsTest.find(activity.getWindow().getDecorView(), PinView.class).performClick();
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

    /** The content in focus on the newest shown page; on the Extras card page that is Extras itself. */
    private static ContentElement<?> focus(CollectionActivity activity) {
        ContentElement<?> content = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof CollectionFragment && page.isVisible() && ((CollectionFragment) page).getCollectionContext() != null) {
                CollectionElement element = ((CollectionFragment) page).getCollectionContext().getCollectionElementInFocus();
                content = element == null ? null : element.getContentElement();
            }
        }
        return content;
    }

    /**
     * One pin at a time, the newest first: pinning the top collection from a new screen pauses the
     * Extras pin, which resumes only once the top one is pinned, then ends (with error: the server
     * refuses its protected article).
     */
    @Test
    public void aNewPinPausesTheRunningOneUntilItEnds() throws Exception {
        final PinManager pins = MainApplication.getApplication().getApplicationGraph().get(PinManager.class);
        final CollectionActivity first = NavigationJobsTest.launch();
        NavigationJobsTest.card(first.getWindow().getDecorView(), "Extras").performClick();
        final PinView extrasPin = (PinView) first.getSupportActionBar().getCustomView();
        NavigationJobsTest.waitFor("Extras shows no pin control", new Callable<Boolean>() {
            @Override public Boolean call() {
                return focus(first) instanceof FilteredCollection && ((FilteredCollection) focus(first)).getAllowDownload()
                        && extrasPin.getVisibility() == View.VISIBLE;
            }
        });
        final FilteredCollection extras = (FilteredCollection) focus(first);
        extrasPin.performClick();
        // Held, as the reader's own downloads hold pins, while a second screen opens (a pin control knows only the pins made after it).
        pins.pauseDownloads();
        CollectionActivity second = NavigationJobsTest.launch();
        final FilteredCollection top = (FilteredCollection) ((CollectionFragment) second.getSupportFragmentManager()
                .findFragmentByTag("fragment_tag")).getCollectionContext().getCollection();
        pins.resumeDownloads();
        second.getSupportActionBar().getCustomView().performClick();
        assertEquals(OperationState.PAUSED, pins.getPinOperation(extras).getState());
        NavigationJobsTest.waitFor("Extras resumed before the top collection was pinned, or never ended", new Callable<Boolean>() {
            @Override public Boolean call() {
                boolean topPinned = top.isPinStateSet(FilteredCollection.PinState.PINNED);
                assertTrue(topPinned || pins.getPinOperation(extras).getState() == OperationState.PAUSED);
                return topPinned && extras.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }
        });
    }
}
