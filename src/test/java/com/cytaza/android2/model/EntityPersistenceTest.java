/*
 * Persists model entities to the database and reads them back, using objects from the
 * application's Dagger graph. A banner makes the round trip through an unversioned reference, a
 * shell article is refreshed from StandInServer and reverted to a shell, a collection's viewable
 * elements skip banners, a dynamic image href picks a down-sample for a size, and the layout
 * algorithm places cards in a three-column matrix. describe and link build the descriptors that
 * the tests hand to EntityFactory, and describe derives the name and entity id from the self href.
 * Clearing ModelObjectCache before a read makes the next query load from the database instead of
 * returning the cached instance.
 */
package com.cytaza.android2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.browseview.LayoutAlgorithm;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.BannerDescriptor;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.DownSamplesLinkDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.refresh.EntityRefreshOperation;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dagger.ObjectGraph;
import stubs.server.StandInServer;

/** The model's entities in Robolectric's SQLite, through the application's graph. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class EntityPersistenceTest {

    /**
     * A single graph per test instance, so the factory and cache come from the same application.
     */
    private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();
    private final EntityFactory _factory = _graph.get(EntityFactory.class);

    @Test
    public void bannerIsPersistedAndReadBackEqual() throws Exception {
        // "/banner/b1" gives name "b1" and entity id "urn:sample:banner:b1", as asserted below.
        BannerDescriptor desc = describe(new BannerDescriptor(), "/banner/b1", false);
        desc.title = "Promo";
        desc.tapAction = "webLink";
        // The 123 ms part means the equality check below holds only if the stored date keeps its
        // milliseconds.
        desc.published = new Date(1000000000123L);
        desc.links.put("webLink", link("http://example.invalid/promo"));
        // Thumbnail link with one down-sample, of size 256.
        desc.links.put("thumbnail", link("/images/promo.png", 256, "/images/promo-256.png"));
        Banner banner = _factory.getOrCreateBanner(desc);
        banner.persist();
        // The reference is keyed by the banner's entity id, the key it is queried back by below.
        UnversionedReference<Banner> reference = _factory.getOrCreateUnversionedReference(banner.getEntityId(), banner);
        reference.persist();

        // The reference's first write may be the one its creation started on the background
        // executor; it puts the reference back into the cache as it ends, so the cache is cleared
        // after that write, under the lock the write holds.
        for (int i = 0; i < 100 && !UnversionedReference.getDao().idExists(banner.getEntityId()); i++) {
            Thread.sleep(50);
        }
        synchronized (UnversionedReference.DATABASE_LOCK) {
            // With the cache empty, queryForId has to build new objects from the stored rows.
            _graph.get(ModelObjectCache.class).clearAll();
        }
        @SuppressWarnings("unchecked")
        Banner back = ((UnversionedReference<Banner>) UnversionedReference.getDao().queryForId(banner.getEntityId())).getCurrent();

        // Not the same object shows the read came from the database; the next line shows that a
        // later query by id returns the instance now cached.
        assertNotSame(banner, back);
        assertSame(back, Entity.queryForId(banner.getId(), "Banner"));
        assertNotNull(back.getChangedSignal());
        assertEquals(banner.getId(), back.getId());
        assertEquals("urn:sample:banner:b1", back.getEntityId());
        assertEquals("b1", back.getName());
        assertEquals("Promo", back.getTitle());
        assertEquals(desc.published, back.getPublished());
        assertEquals(Banner.TapAction.WEB_LINK, back.getTapAction());
        assertEquals("http://example.invalid/promo", back.getWebLinkUrl());
        // Compared with the original rather than a literal, so the check covers whatever href the
        // persisted thumbnail link yields.
        assertEquals(banner.getDynamicThumbnailHref(), back.getDynamicThumbnailHref());
        assertFalse(back.isShell());
    }

    @Test
    public void shellArticleRefreshesAndRevertsToShell() throws Exception {
        // A shell for "/article/welcome" holds only its identity; the server supplies the title
        // and the rest.
        Article article = _factory.getOrCreateArticle(describe(new ArticleDescriptor(), "/article/welcome", true));
        assertTrue(article.isShell());
        // The server is up only around the refresh; the later steps work on local state.
        StandInServer.start();
        try {
            EntityRefreshOperation refresh = article.refresh();
            refresh.waitForCompletion();
            assertEquals(OperationState.COMPLETED, refresh.getState());
        } finally {
            StandInServer.stop();
        }
        assertFalse(article.isShell());
        assertEquals("Welcome", article.getTitle());

        final List<PropertyChange<Article>> changes = new ArrayList<>();
        Signal.Handler<List<PropertyChange<Article>>> handler = new Signal.Handler<List<PropertyChange<Article>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Article>> data) {
                changes.addAll(data);
            }
        };
        // The handler is added after the refresh, so it records only the changes that
        // revertToShell and persist cause.
        article.getChangedSignal().add(handler);
        // Reverting clears the shell flag's opposite but keeps the title, as the reloaded copy
        // shows below.
        article.revertToShell();
        article.persist();
        assertEquals("isShell", changes.get(0).getPropertyName());

        // Emptied so queryForId reads the row that persist just wrote.
        _graph.get(ModelObjectCache.class).clearAll();
        Article back = Article.getDao().queryForId(article.getId());
        assertTrue(back.isShell());
        assertEquals("Welcome", back.getTitle());
        // Detached so the article's signal no longer appends to this test's list.
        article.getChangedSignal().remove(handler);
    }

    @Test
    public void bannersAreNotAmongACollectionsViewableElements() {
        // A shell collection is enough here; its elements are sideloaded rather than fetched.
        Collection collection = _factory.getOrCreateCollection(describe(new CollectionDescriptor(), "/view/v1", true));
        Article first = _factory.getOrCreateArticle(describe(new ArticleDescriptor(), "/article/a1", false));
        Banner banner = _factory.getOrCreateBanner(describe(new BannerDescriptor(), "/banner/b2", false));
        Article second = _factory.getOrCreateArticle(describe(new ArticleDescriptor(), "/article/a2", false));
        List<CollectionElement> elements = new ArrayList<>();
        for (ContentElement<?> content : Arrays.<ContentElement<?>>asList(first, banner, second)) {
            // Each element's position is the list size at the call, so first, banner and second
            // get 0, 1 and 2; the third argument 0 is passed as is.
            elements.add(_factory.createCollectionElementForSideloading(collection, content, 0, elements.size()));
        }
        collection.setSideloadedCollectionElements(elements);

        List<CollectionElement> viewable = collection.getLeadingChunk().getViewableElements();
        // The banner at position 1 is left out, so viewable index 1 is the second article.
        assertEquals(Arrays.asList(elements.get(0), elements.get(2)), viewable);
        assertSame(second, collection.getLeadingChunk().getViewableElement(1).getContentElement());
    }

    @Test
    public void dynamicSizedImageHrefChoosesTheSmallestSampleThatCoversTheSize() {
        // Full image plus down-samples of size 1024 and 256.
        DynamicSizedImageHref href = new DynamicSizedImageHref(link("/images/full.png", 1024, "/images/1024.png", 256, "/images/256.png"));

        // 256 covers 200 by 256, 1024 is the smallest that covers 800 by 600, no sample covers a
        // 2048 side so the full image is used, and a zero size also gets the full image.
        assertEquals("/images/256.png", href.getHrefForSize(200, 256));
        assertEquals("/images/1024.png", href.getHrefForSize(800, 600));
        assertEquals("/images/full.png", href.getHrefForSize(2048, 100));
        assertEquals("/images/full.png", href.getHrefForSize(0, 0));
    }

    @Test
    public void layoutAlgorithmPlacesCardsInTheFirstFreeCells() {
        Article article = _factory.getOrCreateArticle(describe(new ArticleDescriptor(), "/article/a3", false));
        // template(href, width, height); width -1 is what marks the full-width card here.
        CardTemplate small = template("/cardTemplate/small", 1, 1);
        CardTemplate wide = template("/cardTemplate/wide", 2, 1);
        CardTemplate tall = template("/cardTemplate/tall", 1, 2);
        CardTemplate full = template("/cardTemplate/full", -1, 1);
        List<Card> cards = new ArrayList<>();
        for (CardTemplate template : Arrays.asList(small, wide, small, tall, full, small)) {
            // Cards go in as small, wide, small, tall, full, small, so indexes 0 to 5 match the
            // rows of expected below; the null arguments are passed as is.
            cards.add(new Card(_factory.createCollectionElement(null, article, 0, cards.size(), null, template)));
        }
        // Three columns; the null argument is passed as is.
        CardMatrix matrix = new CardMatrix(null, 3);
        final List<Integer> added = new ArrayList<>();
        Signal.Handler<Integer> handler = new Signal.Handler<Integer>() {
            @Override
            public void onDispatch(Integer last) {
                added.add(last);
            }
        };
        // Records each value the cards-added signal dispatches; a single dispatch with 5, the last
        // card's index, is expected.
        matrix.getCardsAddedSignal().add(handler);

        LayoutAlgorithm.apply(matrix, cards, null);
        // Removed before the checks, so later matrix use cannot add to the list.
        matrix.getCardsAddedSignal().remove(handler);

        // Row 0: small, wide, wide. Row 1: small, tall, then the last small in the gap. The tall
        // card's second cell blocks row 2, so the full-width card goes to row 3.
        int[][] expected = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 }, { 3, 0 }, { 1, 2 } };
        // Checks each card's row and column in the order the cards were added.
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row of card " + i, expected[i][0], cards.get(i).getLocation().row);
            assertEquals("column of card " + i, expected[i][1], cards.get(i).getLocation().column);
        }
        // Rows 0 to 3 are used, so the height is 4 even though row 2 holds only the tall card's
        // lower cell.
        assertEquals(4, matrix.getHeight());
        // Index 5 resolves to the last small card, which sits at row 1, column 2.
        assertSame(cards.get(5), matrix.get(5));
        // Row 2, column 1 holds the tall card's lower cell, while column 0 of that row is still
        // free.
        assertFalse(matrix.canFit(2, 1, cards.get(0)));
        assertTrue(matrix.canFit(2, 0, cards.get(0)));
        assertEquals(Arrays.asList(5), added);
    }

    /**
     * Builds a card template sized in cells from the given width and height.
     */
    private CardTemplate template(String selfHref, int width, int height) {
        CardTemplateDescriptor desc = describe(new CardTemplateDescriptor(), selfHref, false);
        desc.width = width;
        desc.height = height;
        return _factory.getOrCreateCardTemplate(desc);
    }

    /**
     * Fills the shared descriptor fields from a self href: "/cardTemplate/small" gives name
     * "small" and entity id "urn:sample:cardTemplate:small", with version "1" and publication
     * "urn:sample" fixed. The href needs a segment before the name, since with a single slash
     * substring(1, 0) throws.
     */
    private static <D extends EntityDescriptor> D describe(D desc, String selfHref, boolean shell) {
        String name = selfHref.substring(selfHref.lastIndexOf('/') + 1);
        desc.selfHref = selfHref;
        desc.entityId = "urn:sample:" + selfHref.substring(1, selfHref.lastIndexOf('/')) + ":" + name;
        desc.name = name;
        desc.version = "1";
        desc.publicationId = "urn:sample";
        desc.isShell = shell;
        // A new map for each call, so links one test adds do not appear in other descriptors.
        desc.links = new HashMap<>();
        return desc;
    }

    /** A link with down-samples given as size, href pairs. */
    private static LinkDescriptor link(String href, Object... samples) {
        LinkDescriptor link = new LinkDescriptor();
        link.href = href;
        link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
        link.downSamplesDescriptor.downSamples = new HashMap<>();
        // Samples are read in (Integer size, String href) pairs; an odd count runs past the array,
        // and other types fail the casts.
        for (int i = 0; i < samples.length; i += 2) {
            link.downSamplesDescriptor.downSamples.put((Integer) samples[i], (String) samples[i + 1]);
        }
        return link;
    }
}
