/*
 * Launches CollectionActivity under WithStandInServer and checks the visible card titles in tree
 * order, the options-menu ids that write and delete the performance log, and each card's pixel
 * frame. Frames are computed from the hosting BrowseView's own cell size, gutter and margins, and
 * the last assert pins those values to two cells a line and 8 px each.
 */
package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.browseview.view.BrowseView;
import com.cytaza.android2.browseview.view.CardView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.WithStandInServer;

/** The launcher shows the top-level collection's cards, fetched from the stand-in delivery server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class CollectionActivityTest extends WithStandInServer {

    @Test
    public void launcherShowsTheTopCollectionsCards() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        // In the order of stubs/content/view/top/elements.json, each through its card template.
        List<String> expected = Arrays.asList("Welcome", "Pages", "Extras", "Read the welcome page");
        // Rebuilt from the tree on each pass, so only a complete, in-order match ends the loop
        // early.
        List<String> titles = new ArrayList<String>();
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s, moving the main looper 50 ms on each step; if time runs out,
        // assertEquals reports the last titles seen.
        while (!titles.equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            titles.clear();
            cardTitles(screen, titles);
        }
        assertEquals(expected, titles);

        // Menu id 3 writes the performance metrics file, and id 4 deletes it.
        File metrics = new File(activity.getExternalFilesDir(null), "performance_log.xml");
        activity.onOptionsItemSelected(new RoboMenuItem(3));
        assertTrue(metrics.exists());
        // Selecting id 4 right after id 3 checks that the file just written is removed, not only
        // that none exists.
        activity.onOptionsItemSelected(new RoboMenuItem(4));
        assertFalse(metrics.exists());
    }

    /**
     * Depth first; a CardView adds its field1 text and its own children are not searched, and
     * hidden subtrees are skipped.
     */
    private static void cardTitles(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CardView) {
            out.add(((TextView) view.findViewById(R.id.field1)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cardTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A card's frame in its BrowseView: left, top, width, height. */
    private static List<Integer> frame(View card) {
        // Positions are relative to the parent, so they compare directly with the BrowseView's
        // margins.
        return Arrays.asList(card.getLeft(), card.getTop(), card.getWidth(), card.getHeight());
    }

    /**
     * grid.json has two cells a line: the large card fills the first line, the two small ones share
     * the second, the banner fills the third.
     */
    @Test
    public void cardsSitOnTheLayoutsGridAtTheirCells() throws Exception {
        View screen = NavigationJobsTest.launch().getWindow().getDecorView();
        CardView pages = NavigationJobsTest.card(screen, "Pages");
        // The card's parent is the BrowseView that lays the cards out, so its metrics are the ones
        // the frames use.
        BrowseView browse = (BrowseView) pages.getParent();
        int cell = browse.getCellWidth();
        int height = browse.getCellHeight();
        int gutter = browse.getGutterPx();
        int left = browse.getLateralMarginPx();
        int top = browse.getTopMarginPx();
        // With, say, cell 500 and height 300 px: Welcome sits at (8, 8) and is 1008 wide, two
        // cells plus one gutter; Pages at (8, 316); Extras at (516, 316); the banner at (8, 624),
        // again 1008 wide.
        assertEquals(Arrays.asList(left, top, 2 * cell + gutter, height), frame(NavigationJobsTest.card(screen, "Welcome")));
        assertEquals(Arrays.asList(left, top + height + gutter, cell, height), frame(pages));
        assertEquals(Arrays.asList(left + cell + gutter, top + height + gutter, cell, height), frame(NavigationJobsTest.card(screen, "Extras")));
        assertEquals(Arrays.asList(left, top + 2 * (height + gutter), 2 * cell + gutter, height),
                frame(NavigationJobsTest.card(screen, "Read the welcome page")));
        // The frame asserts hold for whatever BrowseView reports; this one pins the reported
        // values themselves.
        assertEquals(Arrays.asList(2, 8, 8, 8), Arrays.asList(browse.getCellsPerLine(), gutter, left, top));
    }
}
