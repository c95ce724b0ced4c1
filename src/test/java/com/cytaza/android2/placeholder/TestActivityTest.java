/*
 * Drives the three tabs of TestActivity under Robolectric, with the server provided by
 * WithStandInServer. One test fills external storage with a sideload folder and a text file,
 * browses them, and follows the folder's button into CollectionActivity until the first page is
 * shown. Another starts a download and compares the saved file byte for byte with its source. A
 * third toggles a settings checkbox and checks that PreferencesService stores it and that a new
 * fragment reads it back. Views are found by depth-first position through find and collect. rows
 * turns a list into "label[button]" strings, so the assertions depend on the order of views in
 * each layout.
 */
package com.cytaza.android2.placeholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.content.AssetView;
import com.cytaza.android2.utils.PreferencesService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.WithStandInServer;

/**
 * The debug screen's three tabs: the SD card browser, the download test and the test
 * settings. The app reads its endpoints from the configuration server, also for a sideloaded
 * article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class TestActivityTest extends WithStandInServer {

    @Test
    public void sdcardBrowserOpensFoldersAndASideloadedArticle() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File article = new File(root, "Sideload/Story");
        article.mkdirs();
        // Copies every file of stubs/content/article/pages, a path relative to the working
        // directory; if that folder is missing, listFiles returns null and the loop throws.
        for (File f : new File("stubs/content/article/pages").listFiles()) {
            Files.copy(f.toPath(), new File(article, f.getName()).toPath());
        }
        Files.write(new File(root, "notes.txt").toPath(), "x".getBytes());

        // setup takes the activity through create, start and resume before the views are read.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        ListView list = find(screen, ListView.class, 0);
        List<String> rows = rows(list);
        assertEquals("Sideload[View Collection]", rows.get(0));
        assertTrue(rows.toString(), rows.contains("notes.txt"));

        // A plain file goes to a chooser; a folder opens in place.
        list.performItemClick(null, rows.indexOf("notes.txt"), 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Row 0 is the Sideload folder; opening it shows its path relative to the storage root in
        // the first EditText.
        list.performItemClick(null, 0, 0);
        assertEquals("/Sideload", find(screen, EditText.class, 0).getText().toString());
        assertEquals(Arrays.asList("Story[View Jupiter Article]"), rows(list));

        // Pressing the first button of the folder's only row starts CollectionActivity with a
        // LoadAt under "load_at" that holds the sideloading type and the folder's absolute path.
        find(list.getChildAt(0), Button.class, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), open.getComponent().getClassName());
        LoadAt loadAt = (LoadAt) open.getSerializableExtra("load_at");
        assertEquals(LoadAt.Type.LOAD_VIA_SIDELOADING, loadAt.getType());
        assertEquals(Arrays.asList(article.getAbsolutePath()), loadAt.getSideloadDirs());

        // The started screen shows the article's first page from the sideloaded folder.
        CollectionActivity reader = Robolectric.buildActivity(CollectionActivity.class, open).setup().get();
        // A page counts as shown when some AssetView's toString contains this file URL. The loop
        // runs at most 300 passes of a 100 ms sleep plus a 100 ms looper idle, and stops at the
        // first match.
        String page = "file://" + new File(article, "page1.pdf").getAbsolutePath();
        boolean shown = false;
        for (int i = 0; i < 300 && !shown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            List<AssetView> pages = new ArrayList<AssetView>();
            collect(reader.getWindow().getDecorView(), AssetView.class, pages);
            for (AssetView view : pages) {
                shown |= view.toString().contains(page);
            }
        }
        assertTrue(page, shown);
    }

    @Test
    public void downloadTestFetchesItsFileFromTheStandInServer() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The second Button in depth-first order is pressed as the download tab; the looper is
        // idled so the tab's list is filled before it is read.
        find(screen, Button.class, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(screen, ListView.class, 0);
        int row = rows(list).indexOf("Download_1_50M[Download]");
        // The index from rows equals the child index, because rows reads the children in order. If
        // the row is missing, find returns null and performClick throws.
        View rowView = list.getChildAt(row);
        find(rowView, Button.class, 0).performClick();

        TextView label = find(list.getChildAt(row), TextView.class, 0);
        // Polls up to 100 times, 100 ms each, until the row's label ends with "(completed)".
        for (int i = 0; i < 100 && !label.getText().toString().endsWith("(completed)"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("Download_1_50M(completed)", label.getText().toString());
        File downloaded = new File(Environment.getExternalStorageDirectory(), "TestDpsDownloadTask/Download_1_50M.zip");
        // The saved zip under TestDpsDownloadTask must equal the source file byte for byte, and
        // the row's button must read "Download" again.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/testdownload/50MB.zip").toPath()), Files.readAllBytes(downloaded.toPath()));
        assertEquals("Download", find(list.getChildAt(row), Button.class, 0).getText().toString());
    }

    @Test
    public void testSettingsKeepTheirCheckboxes() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        find(screen, Button.class, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(screen, ListView.class, 0);
        int row = rows(list).indexOf("EnablePeekabooView");
        CheckBox box = find(list.getChildAt(row), CheckBox.class, 0);
        // One click turns the checkbox on, and the assertion below expects the value to be stored
        // at once as TRUE.
        box.performClick();

        PreferencesService preferences = MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class);
        assertEquals(Boolean.TRUE, preferences.getBoolean("EnablePeekabooView", false));
        // Another tab and back: a new fragment reads the stored value.
        find(screen, Button.class, 0).performClick();
        // Pressing the first tab and then the third one rebuilds the list, so the checked state
        // below is read back from storage.
        find(screen, Button.class, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = find(screen, ListView.class, 0);
        assertTrue(find(list.getChildAt(row), CheckBox.class, 0).isChecked());
        // EnableTileDownloadUi was never touched, so its checkbox must still be unchecked.
        assertTrue(!find(list.getChildAt(rows(list).indexOf("EnableTileDownloadUi")), CheckBox.class, 0).isChecked());
    }

    /** Each shown row's first label, with its first button's text in brackets. */
    private static List<String> rows(ListView list) {
        // Idles the main looper first so that pending adapter and layout work has run before the
        // children are read. A row without a Button gives its label alone.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Button button = find(row, Button.class, 0);
            rows.add(find(row, TextView.class, 0).getText() + (button != null ? "[" + button.getText() + "]" : ""));
        }
        return rows;
    }

    /** The index-th view of this class (exactly this class among text views), depth first. */
    private static <T extends View> T find(View view, Class<T> type, int index) {
        // Returns null when fewer than index + 1 views match, so callers must cope with null or
        // fail.
        List<T> found = new ArrayList<T>();
        collect(view, type, found);
        return found.size() > index ? found.get(index) : null;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Subclasses of TextView such as Button, EditText and CheckBox match only their exact
        // class, so asking for TextView.class skips them and returns a plain label; other view
        // types also match their subclasses. Children are visited in pre-order.
        if (type.isInstance(view) && (view.getClass() == type || !(view instanceof TextView))) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
