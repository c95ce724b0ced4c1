package com.cytaza.android2.collectionview;

import static com.cytaza.android2.collectionview.NavigationJobsTest.card;
import static com.cytaza.android2.collectionview.NavigationJobsTest.launch;
import static com.cytaza.android2.collectionview.NavigationJobsTest.waitFor;
import static com.cytaza.android2.collectionview.NavigationJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.browseview.view.UpdatePill;
import com.cytaza.android2.collectionview.pinning.PinView;
import com.cytaza.android2.collectionview.view.DpsSwipeRefreshView;
import com.cytaza.android2.model.FilteredCollection;

import java.lang.reflect.Method;
import java.util.List;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.WithStandInServer;

/**
 * Pulled down, or started again, the program finds the top level's newer version; the update
 * pill shows, and its tap opens it, saved when the older version was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class UpdatePillJobTest extends WithStandInServer {

    /** The visible update pill, or null. */
    private static UpdatePill pill(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof UpdatePill) {
            return (UpdatePill) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                UpdatePill found = pill(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Before
    public void noNewerVersionYet() {
        StandInServer.publishUpdate(null);
    }

    /** Pulled down, the card page checks again and finds the version published since the start. */
    @Test
    public void pullingTheCardPageDownFindsANewerVersion() throws Exception {
        CollectionActivity activity = launch();
        final View screen = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Thread.sleep(2000);
        StandInServer.publishUpdate("update");
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Thread.sleep(2000);
        assertNull("a pill before the pull", pill(screen));

        float x = screen.getWidth() / 2f;
        NavigationJobsTest.drag(activity, x, screen.getHeight() * 0.2f, x, screen.getHeight() * 0.8f);
        final DpsSwipeRefreshView pull = NavigationJobsTest.find(screen, DpsSwipeRefreshView.class);
        assertTrue(pull.isRefreshing());
        // The spinner moves into place; a device then calls its view's onAnimationEnd, which starts
        // the check. Robolectric's animation runner does not call it, so the test does.
        final View spinner = pull.getChildAt(1);
        waitFor("the spinner still moves", new Callable<Boolean>() {
            @Override public Boolean call() {
                return spinner.getAnimation() == null;
            }
        });
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
        waitFor("no update pill after the pull", new Callable<Boolean>() {
            @Override public Boolean call() {
                return pill(screen) != null && !pull.isRefreshing();
            }
        });
    }

    /** A new launch finds the published update; a finger taps its pill where it shows. The screen it opens. */
    private static CollectionActivity openedByThePillOfANewLaunch() throws Exception {
        // Started again, the program checks the loaded top level for newer versions.
        final CollectionActivity activity = launch();
        final View screen = activity.getWindow().getDecorView();
        waitFor("no update pill", new Callable<Boolean>() {
            @Override public Boolean call() {
                return pill(screen) != null;
            }
        });
        UpdatePill pill = pill(screen);
        int[] at = new int[2];
        pill.getLocationOnScreen(at);
        NavigationJobsTest.tap(activity, at[0] + pill.getWidth() / 2f, at[1] + pill.getHeight() / 2f);
        final CollectionActivity reopened = Robolectric.buildActivity(CollectionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor("no card of the newer version", new Callable<Boolean>() {
            @Override public Boolean call() {
                return card(reopened.getWindow().getDecorView(), "News") != null;
            }
        });
        return reopened;
    }

    /** Not saved, the newer version opens not saved either. */
    @Test
    public void startFindsTheNewerVersionAndThePillOpensIt() throws Exception {
        launch().finish();
        StandInServer.publishUpdate("update");
        PinView pin = find(openedByThePillOfANewLaunch().getWindow().getDecorView(), PinView.class);
        assertEquals("Download", PinningJobTest.word(pin));
        assertTrue(PinningJobTest.pinned().isEmpty());
    }

    /** The pill of a saved collection's update moves the pin to the newer version. */
    @Test
    public void theUpdateOfASavedCollectionIsSavedInItsPlace() throws Exception {
        final PinView firstPin = find(launch().getWindow().getDecorView(), PinView.class);
        firstPin.performClick();
        waitFor("not saved", new Callable<Boolean>() {
            @Override public Boolean call() {
                return "Saved".equals(PinningJobTest.word(firstPin));
            }
        });
        StandInServer.publishUpdate("update");
        // The article new in version 2 is held, so its pin shows its ring on the new screen.
        StandInServer.hold("article/briefing/index.html");
        try {
            final PinView pin = find(openedByThePillOfANewLaunch().getWindow().getDecorView(), PinView.class);
            waitFor("no ring of the newer version's pin", new Callable<Boolean>() {
                @Override public Boolean call() {
                    return PinningJobTest.word(pin) == null;
                }
            });
            StandInServer.hold(null);
            waitFor("the newer version is not saved in place of the older", new Callable<Boolean>() {
                @Override public Boolean call() {
                    List<FilteredCollection> pinned = PinningJobTest.pinned();
                    return pinned.size() == 1 && pinned.get(0).getId().contains("/view/top?version=2")
                            && pinned.get(0).isPinStateSet(FilteredCollection.PinState.PINNED)
                            && "Saved".equals(PinningJobTest.word(pin));
                }
            });
        } finally {
            StandInServer.hold(null);
        }
    }
}
