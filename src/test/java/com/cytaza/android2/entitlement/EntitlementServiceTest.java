/*
 * Drives the entitlement service through a purchase and through metering, with StandInServer
 * answering. In the first test PaidStore reports a paid purchase, the article's purchase operation
 * passes its receipt on, and the server refuses it, so the operation fails with INVALID_PURCHASE
 * and the article stays unentitled. The second sets the server's preview threshold to two and
 * checks that each viewed article raises the consumed count, and that the depleted signal fires
 * with true only once the count reaches the threshold. article() builds and refreshes the articles
 * both tests use.
 */
package com.cytaza.android2.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.signal.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dagger.ObjectGraph;
import stubs.billing.PaidStore;
import stubs.server.StandInServer;

/** A paid purchase's receipt through the entitlement service, and metering. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class EntitlementServiceTest {

    private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        // The first test sets the paid flag through a static call, so it is reset here to keep
        // later tests from seeing a paid store.
        PaidStore.setPaid(false);
    }

    @Test
    public void aPaidPurchasesReceiptReachesTheServiceWhichRefusesItSoTheArticleStaysLocked() throws Exception {
        Article premium = article("premium");
        PaidStore.setPaid(true);

        // The purchase is given an activity that Robolectric builds without running its lifecycle.
        Operation<?> purchase = premium.purchase("sample.premium", Robolectric.buildActivity(CollectionActivity.class).get());
        // Blocks until the operation ends, so the state and throwable read below are final.
        purchase.waitForCompletion();

        assertEquals(OperationState.FAILED, purchase.getState());
        EntitlementException refusal = (EntitlementException) purchase.getThrowable();
        assertEquals(ViewerExceptionCode.INVALID_PURCHASE, refusal.getErrorCode());
        // Refused by the server, not for a missing receipt.
        assertTrue(refusal.getMessage(), refusal.getMessage().startsWith("Receipt refused for sample.premium"));
        assertFalse(premium.isEntitled());
    }

    @Test
    public void meteringCountsViewedArticlesAndSignalsWhenThePreviewsRunOut() throws Exception {
        // With a threshold of 2, the first view leaves the signal silent and the second uses up
        // the last preview, so it fires once with true.
        StandInServer.setPreviewThreshold(2);
        EntitlementService service = _graph.get(EntitlementService.class);
        final List<Boolean> depleted = Collections.synchronizedList(new ArrayList<Boolean>());
        Signal.Handler<Boolean> handler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean value) {
                depleted.add(value);
            }
        };
        // Each dispatch appends its value, so the list records both how often the signal fired and
        // with what.
        service.getPreviewsDepletedSignal().add(handler);

        service.registerArticleViewed(article("welcome"));
        assertEquals(1, service.getConsumedPreviews());
        assertEquals(Collections.emptyList(), depleted);

        service.registerArticleViewed(article("pages"));
        assertEquals(2, service.getConsumedPreviews());
        assertEquals(Arrays.asList(true), depleted);
    }

    /** An article known by its link only, refreshed from the delivery server. */
    private Article article(String name) throws Exception {
        // A shell carries only link, id and name; refresh() fills the rest from the server, so
        // StandInServer must be running. For "welcome" the entity id is
        // "urn:sample:article:welcome".
        ArticleDescriptor shell = new ArticleDescriptor();
        shell.selfHref = "/article/" + name;
        shell.entityId = "urn:sample:article:" + name;
        shell.name = name;
        shell.isShell = true;
        Article article = _graph.get(EntityFactory.class).getOrCreateArticle(shell);
        // Waits so the article is complete before the caller uses it.
        article.refresh().waitForCompletion();
        return article;
    }
}
