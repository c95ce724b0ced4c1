package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cytaza.android2.collectionview.NavigationJobsTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.collectionview.pinning.PinView;
import com.cytaza.android2.content.HtmlAssetView;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.utils.DatabaseUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;
import stubs.server.WithStandInServer;

/** J16: the HUD's pin control pins the top collection, whose article then reads with the server stopped, and unpins it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class PinningJobTest extends WithStandInServer {

    /** The collections with a pin state. */
    static List<FilteredCollection> pinned() {
        return new DatabaseUtils().getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);
    }

    @Test
    public void thePinnedCollectionReadsWithTheServerStoppedAndUnpins() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        final View screen = activity.getWindow().getDecorView();
        final PinView pin = find(screen, PinView.class);
        pin.performClick();
        NavigationJobsTest.waitFor("not pinned", new Callable<Boolean>() {
            @Override public Boolean call() {
                List<FilteredCollection> pinned = pinned();
                return pinned.size() == 1 && pinned.get(0).isPinStateSet(FilteredCollection.PinState.PINNED);
            }
        });

        StandInServer.stop();
        try {
            NavigationJobsTest.card(screen, "Welcome").performClick();
            NavigationJobsTest.waitFor("the pinned article does not show offline", new Callable<Boolean>() {
                @Override public Boolean call() {
                    HtmlAssetView page = find(screen, HtmlAssetView.class);
                    return page != null && shadowOf(page).getLastLoadedUrl() != null;
                }
            });
            assertTrue(shadowOf(find(screen, HtmlAssetView.class)).getLastLoadedUrl().startsWith("file:"));
        } finally {
            StandInServer.start();
        }

        // Back on the card page the pin control opens the dialog of the pinned collection.
        activity.onBackPressed();
        NavigationJobsTest.waitForTitle(activity, "Sample Publication");
        pin.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NavigationJobsTest.waitFor("still pinned", new Callable<Boolean>() {
            @Override public Boolean call() {
                return pinned().isEmpty();
            }
        });
        assertEquals(View.VISIBLE, pin.getVisibility());
    }
}
