package com.cytaza.android2.collectionview;

import static com.cytaza.android2.collectionview.NavigationJobsTest.card;
import static com.cytaza.android2.collectionview.NavigationJobsTest.launch;
import static com.cytaza.android2.collectionview.NavigationJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.browseview.view.UpdatePill;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.WithStandInServer;

/** J3: started again, the program finds the top level's newer version; the update pill shows, and its tap opens it. */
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

    @Test
    public void startFindsTheNewerVersionAndThePillOpensIt() throws Exception {
        launch().finish();
        StandInServer.publishUpdate("update");
        // Started again, the program checks the loaded top level for newer versions.
        final CollectionActivity activity = launch();
        final View screen = activity.getWindow().getDecorView();
        waitFor("no update pill", new Callable<Boolean>() {
            @Override public Boolean call() {
                return pill(screen) != null;
            }
        });
        pill(screen).performClick();
        final CollectionActivity reopened = Robolectric.buildActivity(CollectionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor("no card of the newer version", new Callable<Boolean>() {
            @Override public Boolean call() {
                return card(reopened.getWindow().getDecorView(), "News") != null;
            }
        });
    }
}
