/*
 * Checks entity refreshes against StandInServer, which is started before each test and stopped
 * after it. One test walks from the shell publication to its refreshed top collection, then to
 * that collection's elements and layout. The other builds shell articles at two hrefs and expects
 * both refreshes to fail with BAD_RESPONSE. It then waits until the server has logged both
 * failures. Each refresh is an Operation that is awaited before its state is checked.
 */
package com.cytaza.android2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.exceptions.DistributionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dagger.ObjectGraph;
import stubs.server.StandInServer;

/** Publication, collections and their elements from the stand-in delivery server, its errors, and their logging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class EntityDeliveryServiceParserTest {

    /**
     * Only refreshFailure uses the graph, to reach the EntityFactory that builds articles from
     * descriptors.
     */
    private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aPublicationRefreshedFromItsShellLeadsToItsTopCollectionsElements() throws Exception {
        Publication publication = (Publication) MainApplication.getPublication().getCurrent();
        // The app starts from a shell publication, so title and top content are known only after
        // the refresh below.
        assertTrue(publication.isShell());

        completed(publication.refresh());
        assertEquals("Sample Publication", publication.getTitle());
        // The first refresh fills in only the reference to the top collection; its elements need
        // the second refresh.
        assertEquals("urn:sample:view:top", publication.getTopLevelContent().getContentElement().getEntityId());

        completed(publication.getTopLevelContent().getContentElement().refresh());
        // The element leads to the refreshed collection, itself or its newer version.
        Collection top = (Collection) publication.getTopLevelContent().getContentElement();
        // Each element becomes "SimpleClassName:title", e.g. "Article:Welcome", so one list
        // comparison checks both type and order.
        List<String> elements = new ArrayList<String>();
        for (CollectionElement element : top.getLeadingChunk().getElements()) {
            elements.add(element.getContentElement().getClass().getSimpleName() + ":" + element.getContentElement().getTitle());
        }
        assertEquals(Arrays.asList("Article:Welcome", "Article:Pages", "FilteredCollection:Extras", "Banner:Read the welcome page"), elements);
        // The same refresh also brings the collection's layout, which must carry three card
        // templates.
        assertEquals(3, top.getLayout().getCardTemplates().size());
    }

    /** The wrong Content-Type and a 404 both fail the refresh with BAD_RESPONSE and reach the logging server. */
    @Test
    public void aWrongContentTypeOrA404FailsTheRefreshAndIsLogged() throws Exception {
        // A publication's JSON where an article is expected: the type check refuses it.
        assertEquals(200, refreshFailure("/publication/sample").getResponseCode());
        assertEquals(404, refreshFailure("/article/missing").getResponseCode());

        // Logging reaches the server asynchronously, so this polls every 50 ms for up to 10 s
        // until two events arrive; on timeout the assertion below reports what did arrive.
        for (long end = System.currentTimeMillis() + 10000; StandInServer.loggedEvents().size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        String events = StandInServer.loggedEvents().toString();
        // %3D is the URL-encoded "=", so each status code sits inside an encoded field of a logged
        // event; the events text is the failure message.
        assertTrue(events, events.contains("code=UpdateError") && events.contains("httpStatusCode%3D200") && events.contains("httpStatusCode%3D404"));
    }

    private DistributionException refreshFailure(String href) throws Exception {
        ArticleDescriptor shell = new ArticleDescriptor();
        shell.selfHref = href;
        // The id embeds the href, e.g. "urn:sample:article/article/missing", so the two calls get
        // different ids.
        shell.entityId = "urn:sample:article" + href;
        shell.isShell = true;
        Article article = _graph.get(EntityFactory.class).getOrCreateArticle(shell);
        Operation<?> refresh = article.refresh();
        // This blocks until the refresh ends, so the state and throwable read next are final.
        refresh.waitForCompletion();
        assertEquals(OperationState.FAILED, refresh.getState());
        // A failed refresh must leave the article a shell, with nothing half-filled from the bad
        // answer.
        assertTrue(article.isShell());
        // Any other throwable type ends the test here with a ClassCastException.
        DistributionException failure = (DistributionException) refresh.getThrowable();
        assertEquals(ViewerExceptionCode.BAD_RESPONSE, failure.getErrorCode());
        return failure;
    }

    private static void completed(Operation<?> operation) throws Exception {
        operation.waitForCompletion();
        // The message is the operation's throwable, or "null" when there is none, so a failed
        // refresh shows its cause.
        assertEquals(String.valueOf(operation.getThrowable()), OperationState.COMPLETED, operation.getState());
    }
}
