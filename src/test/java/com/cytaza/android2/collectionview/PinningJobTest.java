package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cytaza.android2.collectionview.NavigationJobsTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.collectionview.pinning.PinView;
import com.cytaza.android2.collectionview.view.OperationProgressWheel;
import com.cytaza.android2.content.HtmlAssetView;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.utils.DatabaseUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;
import stubs.server.WithStandInServer;

/**
 * The HUD's pin control pins the top collection, whose article then reads with the server
 * stopped, and unpins it; a new pin starts from an empty ring. The control reads so in each state,
 * also when the collection is opened again. Native graphics, to read the drawn progress ring.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinningJobTest extends WithStandInServer {

    /** The collections with a pin state. */
    static List<FilteredCollection> pinned() {
        return new DatabaseUtils().getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);
    }

    /** The word the pin control shows, or null while it shows a running pin. */
    static String word(PinView pin) {
        TextView text = find(pin, TextView.class);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void thePinnedCollectionReadsWithTheServerStoppedAndUnpins() throws Exception {
        final PinView firstPin = find(NavigationJobsTest.launch().getWindow().getDecorView(), PinView.class);
        assertEquals("Download", word(firstPin));
        firstPin.performClick();
        NavigationJobsTest.waitFor("not pinned or not read as saved", new Callable<Boolean>() {
            @Override public Boolean call() {
                List<FilteredCollection> pinned = pinned();
                return pinned.size() == 1 && pinned.get(0).isPinStateSet(FilteredCollection.PinState.PINNED)
                        && "Saved".equals(word(firstPin));
            }
        });

        // Opened again by a new launch on the same database, in place of a restart: a test runs in
        // one process with one application.
        final CollectionActivity activity = NavigationJobsTest.launch();
        final View screen = activity.getWindow().getDecorView();
        final PinView pin = find(screen, PinView.class);
        assertEquals("Saved", word(pin));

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
        // Its positive button removes the saved collection, and says so.
        assertEquals("Remove", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NavigationJobsTest.waitFor("still pinned or not read as not pinned", new Callable<Boolean>() {
            @Override public Boolean call() {
                return pinned().isEmpty() && "Download".equals(word(pin));
            }
        });

        // Pinned again, the new pin starts from an empty ring, also on the first launch's control,
        // which showed the first pin to its end.
        pin.performClick();
        assertTrue(ringAlpha(find(firstPin, OperationProgressWheel.class)) < 128);
        NavigationJobsTest.waitFor("not pinned again", new Callable<Boolean>() {
            @Override public Boolean call() {
                return "Saved".equals(word(pin));
            }
        });
    }

    /**
     * A screen opened while a pin runs shows that pin's ring as drawn on the screen that started
     * it, then the word when the pin ends. A new launch opens it.
     */
    @Test
    public void aScreenOpenedWhileAPinRunsShowsItsRing() throws Exception {
        final PinView firstPin = find(NavigationJobsTest.launch().getWindow().getDecorView(), PinView.class);
        StandInServer.hold("article/pages/clip.mp4");
        try {
            firstPin.performClick();
            NavigationJobsTest.waitFor("no progress drawn", new Callable<Boolean>() {
                @Override public Boolean call() {
                    View wheel = find(firstPin, OperationProgressWheel.class);
                    return wheel != null && ringAlpha(wheel) >= 128;
                }
            });
            final PinView pin = find(NavigationJobsTest.launch().getWindow().getDecorView(), PinView.class);
            NavigationJobsTest.waitFor("the new screen does not draw the running pin's ring", new Callable<Boolean>() {
                @Override public Boolean call() {
                    View wheel = find(pin, OperationProgressWheel.class);
                    return word(pin) == null && wheel != null && drawn(wheel).sameAs(drawn(find(firstPin, OperationProgressWheel.class)));
                }
            });
            StandInServer.hold(null);
            NavigationJobsTest.waitFor("not read as saved", new Callable<Boolean>() {
                @Override public Boolean call() {
                    return "Saved".equals(word(pin));
                }
            });
        } finally {
            StandInServer.hold(null);
        }
    }

    /** The strongest alpha on the right half of the wheel's middle row: the bar is opaque, the bare rim faint. */
    private static int ringAlpha(View wheel) {
        Bitmap bitmap = drawn(wheel);
        int alpha = 0;
        for (int x = bitmap.getWidth() / 2; x < bitmap.getWidth(); x++) {
            alpha = Math.max(alpha, Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)));
        }
        return alpha;
    }

    /** The wheel drawn alone at its own size. */
    private static Bitmap drawn(View wheel) {
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        return bitmap;
    }
}
