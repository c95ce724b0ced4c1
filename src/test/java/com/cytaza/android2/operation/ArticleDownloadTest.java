/*
 * Downloads articles from StandInServer and checks what the article parsers make of them. The
 * first test refreshes the current publication and its top-level collection, runs the operation
 * list that OperationFactory builds for the collection's second element, and checks the installed
 * files, one shared resource, two tiles with a PDF first page, and the overlays on each page. The
 * second opens the app's screen through NavigationJobsTest helpers, taps a card whose article
 * lists a file the server lacks, and waits for the server's event log to show an incomplete
 * ArticleDownloadError. The third expects ManifestJsonReader to refuse empty input within ten
 * seconds.
 */
package com.cytaza.android2.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.ButtonOverlay;
import com.cytaza.android2.articlemodel.HyperlinkOverlay;
import com.cytaza.android2.articlemodel.ImageOverlay;
import com.cytaza.android2.articlemodel.ImageSequenceOverlay;
import com.cytaza.android2.articlemodel.MultiStateOverlay;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.ScrollableFrameOverlay;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.parser.ArticleReaderException;
import com.cytaza.android2.articlemodel.parser.ManifestJsonReader;
import com.cytaza.android2.collectionview.NavigationJobsTest;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StandInServer;

/** An article's manifests, files and shared resource from the stand-in server, parsed into tiles and overlays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class ArticleDownloadTest {

    @Before
    public void startServer() throws Exception {
        // The server runs for every test here; the free space registered next keeps the downloaded
        // files in place.
        StandInServer.start();
        // Free space as on a device; with none, PurgeManager purges each article as it arrives.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aFixedLayoutArticleDownloadsAndParsesWithItsOverlays() throws Exception {
        Publication publication = (Publication) MainApplication.getPublication().getCurrent();
        // The publication is refreshed before its top-level content is read.
        publication.refresh().waitForCompletion();
        // The top-level collection is refreshed as well, so its leading chunk holds the elements
        // read next.
        publication.getTopLevelContent().getContentElement().refresh().waitForCompletion();
        Collection top = (Collection) publication.getTopLevelContent().getContentElement();
        // Element 1 of the leading chunk is the article that the assertions below describe.
        CollectionElement element = top.getLeadingChunk().getElements().get(1);
        Article article = (Article) element.getContentElement();

        Operation<?> download = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
                .createArticleUpdateAndDownloadOperationList(top, element, article);
        download.start();
        // Bounded: a step that never starts would leave waitForCompletion blocked.
        for (long end = System.currentTimeMillis() + 60000; !download.isDone() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }

        // The throwable serves as the message, so a failure shows its cause.
        assertEquals(String.valueOf(download.getThrowable()), OperationState.COMPLETED, download.getState());
        assertTrue(article.isInstalled(true) && article.isParsed());
        // Checks a downloaded page file and the overlay file in the article's root.
        assertTrue(new File(article.getRoot(), "page1.pdf").isFile() && new File(article.getRoot(), "overlays.xml").isFile());
        assertEquals(1, article.getArticleSharedResources().size());
        List<Tile> tiles = article.getTiles();
        assertEquals(2, tiles.size());
        assertTrue(tiles.get(0).getTileData().content instanceof PdfAsset);
        // The overlays, read by ArticleXmlReader, go to the page they lie on: the video and audio to the first.
        assertEquals(2, tiles.get(0).getTileData().overlays.size());
        List<Overlay> overlays = tiles.get(1).getTileData().overlays;
        // Seven overlays lie on the second page; the following lines check the first six by index.
        assertEquals(7, overlays.size());
        // String.valueOf turns a null uri into "null", so the check fails instead of throwing.
        assertEquals("navto://welcome", String.valueOf(((HyperlinkOverlay) overlays.get(0)).uri));
        assertTrue(overlays.get(1) instanceof ImageOverlay);
        assertEquals(2, ((MultiStateOverlay) overlays.get(2)).states.size());
        assertTrue(overlays.get(3) instanceof ButtonOverlay);
        assertTrue(((ScrollableFrameOverlay) overlays.get(4)).allowVerticalScroll);
        assertEquals(3, ((ImageSequenceOverlay) overlays.get(5)).assets.size());
    }

    /** Opened from its card, an article whose manifest lists a file the server lacks reports its failed download. */
    @Test
    public void anArticleWithAMissingFileSendsAnArticleDownloadError() throws Exception {
        // The decor view is searched for cards by their titles.
        final View screen = NavigationJobsTest.launch().getWindow().getDecorView();
        NavigationJobsTest.card(screen, "Extras").performClick();
        // The "Missing file" card appears only after the Extras content loads, so the test waits
        // for it before tapping.
        NavigationJobsTest.waitFor("no Missing file card", () -> NavigationJobsTest.card(screen, "Missing file") != null);
        NavigationJobsTest.card(screen, "Missing file").performClick();
        // The server's log must hold one event naming both ArticleDownloadError and "incomplete".
        NavigationJobsTest.waitFor("no ArticleDownloadError", () -> StandInServer.loggedEvents().stream()
                .anyMatch(event -> event.contains("ArticleDownloadError") && event.contains("incomplete")));
    }

    /** An empty manifest.json is refused as unreadable, not read on for ever. */
    @Test
    public void anEmptyManifestJsonIsRefused() throws Exception {
        final ManifestJsonReader reader = MainApplication.getApplication().getApplicationGraph().get(ManifestJsonReader.class);
        // Parsing runs on its own thread, so a reader that never returns fails the test by timeout
        // instead of blocking it.
        Future<?> parse = Executors.newSingleThreadExecutor().submit(() -> reader.readManifestJson(new ByteArrayInputStream(new byte[0])));
        try {
            // A parse that takes over ten seconds throws TimeoutException, which fails the test.
            parse.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Only an ArticleReaderException as the cause counts; the return ends the test as
            // passed.
            assertTrue(e.getCause() instanceof ArticleReaderException);
            return;
        }
        // Reached only when parsing returned normally on empty input.
        throw new AssertionError("an empty manifest was read");
    }
}
