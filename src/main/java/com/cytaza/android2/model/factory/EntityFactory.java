/*
 * Builds and looks up the app's model objects from descriptors. Each get-or-create method first
 * queries the type's DAO under that type's static DATABASE_LOCK, using an id such as "Article::::"
 * plus the self href, and constructs a new object only when that lookup yields null or throws
 * SQLException. Sideloaded descriptors skip the lookup for articles, collections and filtered
 * collection data. Most construction paths run new, then _applicationGraph.inject, then
 * postConstruct, in that order. The injected graph and settings must be set before any method
 * runs, and per-type lock objects serialize lookup and creation.
 */
package com.cytaza.android2.model.factory;

import com.cytaza.android2.articlemodel.TileData;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.Entitlement;
import com.cytaza.android2.entitlement.EntitlementDescriptor;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.CollectionChunks;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.FilteredCollectionChunks;
import com.cytaza.android2.model.FilteredCollectionData;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.PagedChunk;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.LayoutCardTemplate;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.preflight.MasterAccount;
import com.cytaza.android2.model.preflight.PreflightPublication;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.BannerDescriptor;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.ElementsDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LayoutDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.model.vo.PublicationDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.model.vo.SharedResourceDescriptor;
import com.cytaza.android2.signal.SignalFactory;

import dagger.ObjectGraph;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EntityFactory {
    /**
     * The inject adapter builds instances through this constructor and only then assigns
     * _applicationGraph and _settingsService, so neither field may be used here.
     */
    @Inject
    public EntityFactory() {
    }

    /**
     * Dispatches on the descriptor's runtime type. A CollectionDescriptor yields a
     * FilteredCollection rather than the unfiltered Collection. Any other descriptor type,
     * including null, returns null.
     */
    public Entity<?> getOrCreateEntity(EntityDescriptor desc) {
        Entity<?> result = null;

        if (desc instanceof PublicationDescriptor) {
            result = getOrCreatePublication((PublicationDescriptor) desc);
        } else if (desc instanceof ArticleDescriptor) {
            result = getOrCreateArticle((ArticleDescriptor) desc);
        } else if (desc instanceof CollectionDescriptor) {
            result = getOrCreateFilteredCollection((CollectionDescriptor) desc);
        } else if (desc instanceof LayoutDescriptor) {
            result = getOrCreateLayout((LayoutDescriptor) desc);
        } else if (desc instanceof CardTemplateDescriptor) {
            result = getOrCreateCardTemplate((CardTemplateDescriptor) desc);
        }

        return result;
    }

    /**
     * Checks only whether a row with the type-prefixed id exists, without loading it; e.g. an
     * ArticleDescriptor with selfHref "a1" is looked up as "Article::::a1". Unrecognized types
     * return false. A SQLException is logged and also reported as false, so false does not prove
     * absence.
     */
    public boolean hasEntity(EntityDescriptor desc) {
        boolean result = false;

        try {
            if (desc instanceof PublicationDescriptor) {
                synchronized (Publication.DATABASE_LOCK) {
                    result = Publication.getDao().idExists("Publication::::" + desc.selfHref);
                }
            } else if (desc instanceof ArticleDescriptor) {
                synchronized (Article.DATABASE_LOCK) {
                    result = Article.getDao().idExists("Article::::" + desc.selfHref);
                }
            } else if (desc instanceof CollectionDescriptor) {
                synchronized (Collection.DATABASE_LOCK) {
                    result = Collection.getDao().idExists("Collection::::" + desc.selfHref);
                }
            } else if (desc instanceof LayoutDescriptor) {
                synchronized (Layout.DATABASE_LOCK) {
                    result = Layout.getDao().idExists("Layout::::" + desc.selfHref);
                }
            } else if (desc instanceof CardTemplateDescriptor) {
                synchronized (CardTemplate.DATABASE_LOCK) {
                    result = CardTemplate.getDao().idExists("CardTemplate::::" + desc.selfHref);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Entity for the database");
        }

        return result;
    }

    /**
     * Reports whether the stored unfiltered collection already has a filtered view for this
     * descriptor's visibility hash, or for the null key when the descriptor is not filterable. A
     * missing collection or a SQLException yields false. desc.contentVisibilityResponse is read
     * only when isFilterable() is true.
     */
    public boolean hasFilteredCollection(CollectionDescriptor desc) {
        boolean result = false;

        try {
            synchronized (Collection.DATABASE_LOCK) {
                Collection unfilteredCollection = Collection.getDao().queryForId(
                        "Collection::::" + desc.selfHref);
                if (unfilteredCollection != null) {
                    result = unfilteredCollection.hasFilteredCollection(
                            desc.isFilterable() ? desc.contentVisibilityResponse.hash : null);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Collection for the database");
        }

        return result;
    }

    /**
     * Set by the inject adapter after construction; the create methods inject their new objects
     * through this graph.
     */
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * Also set by the adapter; read only by createPublication(String, String) for the self link
     * href.
     */
    @Inject
    SettingsService _settingsService;

    /**
     * One lock per created type. Most are held across both the lookup and the create step, so two
     * callers cannot both miss and both build the same object. Each is taken before the matching
     * static DATABASE_LOCK, which is held only around the query itself.
     */
    private final Object _articleLock = new Object();
    private final Object _bannerLock = new Object();
    private final Object _cardLock = new Object();
    private final Object _layoutCardTemplateLock = new Object();
    private final Object _collectionLock = new Object();
    private final Object _filteredCollectionDataLock = new Object();
    private final Object _filteredCollectionLock = new Object();
    private final Object _collectionElementLock = new Object();
    private final Object _layoutLock = new Object();
    private final Object _publicationLock = new Object();
    private final Object _tileLock = new Object();
    private final Object _preflightMasterAccountsLock = new Object();
    private final Object _sharedResourceLock = new Object();

    /**
     * Builds a shell publication descriptor from a name alone and always creates, with no lookup.
     * The "self" link href comes from settings while selfHref is the caller's argument, so the two
     * can differ. For the name "news", entityId becomes "urn:news" and publicationId "news".
     */
    public Publication createPublication(String publicationName, String selfHref)
    {
        PublicationDescriptor publicationDescriptor = new PublicationDescriptor();
        publicationDescriptor.links = new HashMap<>();

        LinkDescriptor ld = new LinkDescriptor();
        ld.name = "self";
        ld.href = _settingsService.getPublicationHref();

        publicationDescriptor.links.put(ld.name, ld);
        publicationDescriptor.isShell = true;
        publicationDescriptor.name = publicationName;
        publicationDescriptor.entityId = "urn:" + publicationName;
        publicationDescriptor.publicationId = publicationName;
        publicationDescriptor.selfHref = selfHref;

        return createPublication(publicationDescriptor);
    }

    /**
     * Unlike the other get-or-create methods, no factory lock spans both the lookup and the
     * create; _publicationLock is taken only inside createPublication. A SQLException counts as
     * not found.
     */
    public Publication getOrCreatePublication(PublicationDescriptor publicationDescriptor) {
        Publication publication = null;
        synchronized (Publication.DATABASE_LOCK) {
            try {
                publication = Publication.getDao().queryForId(
                        "Publication::::" + publicationDescriptor.selfHref);
            } catch (SQLException ignored) {
            }
        }

        if (publication == null) {
            publication = createPublication(publicationDescriptor);
        }
        return publication;
    }

    /**
     * Runs the shared sequence of construct, inject from the graph, then postConstruct, all under
     * _publicationLock.
     */
    private Publication createPublication(PublicationDescriptor publicationDescriptor) {
        synchronized (_publicationLock) {
            Publication newPublication = new Publication(publicationDescriptor);
            _applicationGraph.inject(newPublication);
            newPublication.postConstruct();
            return newPublication;
        }
    }

    /**
     * Called only from getOrCreateArticle, while _articleLock is held.
     */
    private Article createArticle(ArticleDescriptor articleDescriptor) {
        Article newArticle = new Article(articleDescriptor);
        _applicationGraph.inject(newArticle);
        newArticle.postConstruct();
        return newArticle;
    }

    /**
     * A sideloaded descriptor never consults the database and always gets a fresh Article.
     * Otherwise the row keyed "Article::::" plus selfHref is returned if present, and a failed
     * query falls through to creation.
     */
    public Article getOrCreateArticle(ArticleDescriptor articleDescriptor) {
        Article article = null;
        synchronized (_articleLock) {
            if (!articleDescriptor.isSideloaded) {
                synchronized (Article.DATABASE_LOCK) {
                    try{
                        article = Article.getDao().queryForId(
                            "Article::::" + articleDescriptor.selfHref);
                    } catch (SQLException ignored) {
                    }
                }
            }

            if (article == null) {
                article = createArticle(articleDescriptor);
            }
        }
        return article;
    }

    /**
     * Called only from getOrCreateCollection, while _collectionLock is held.
     */
    private Collection createCollection(CollectionDescriptor collectionDescriptor) {
        Collection newCollection = new Collection(collectionDescriptor);
        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();
        return newCollection;
    }

    /**
     * Public and unlocked. No lookup is done, so each call yields a new FilteredCollection
     * wrapping the given collection and data.
     */
    public FilteredCollection createFilteredCollection(Collection unfilteredCollection, FilteredCollectionData filteredCollectionData) {
        FilteredCollection newCollection = new FilteredCollection(unfilteredCollection, filteredCollectionData);
        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();
        return newCollection;
    }

    /**
     * Same pattern as getOrCreateArticle: sideloaded descriptors skip the lookup, and a null or
     * failed lookup creates a new unfiltered Collection.
     */
    public Collection getOrCreateCollection(CollectionDescriptor collectionDescriptor) {
        Collection collection = null;

        synchronized (_collectionLock) {
            if (!collectionDescriptor.isSideloaded) {
                synchronized (Collection.DATABASE_LOCK) {
                    try {
                        collection = Collection.getDao().queryForId(
                                "Collection::::" + collectionDescriptor.selfHref);
                    } catch (SQLException ignored) {
                    }
                }
            }

            if (collection == null) {
                collection = createCollection(collectionDescriptor);
            }
        }
        return collection;
    }

    /**
     * Takes _filteredCollectionLock and then, inside getOrCreateCollection, _collectionLock; code
     * that needs both should take them in this order. The filtered view is chosen by the
     * Collection itself from the descriptor.
     */
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor) {
        FilteredCollection filteredCollection;
        synchronized (_filteredCollectionLock) {
            Collection unfilteredCollection = getOrCreateCollection(collectionDescriptor);
            filteredCollection = unfilteredCollection.getOrCreateFilteredCollection(collectionDescriptor);
        }
        return filteredCollection;
    }

    private FilteredCollectionData createFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
        FilteredCollectionData filteredCollectionData = new FilteredCollectionData(collectionDescriptor);
        _applicationGraph.inject(filteredCollectionData);
        filteredCollectionData.postConstruct();
        return filteredCollectionData;
    }

    /**
     * The row id comes from FilteredCollection.generateId(descriptor) rather than a "Type::::"
     * prefix. Sideloaded descriptors skip the lookup and always get new data.
     */
    public FilteredCollectionData getOrCreateFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
        FilteredCollectionData filteredCollectionData = null;

        synchronized (_filteredCollectionDataLock) {
            if (!collectionDescriptor.isSideloaded) {
                synchronized (FilteredCollectionData.DATABASE_LOCK) {
                    try {
                        filteredCollectionData = FilteredCollectionData.getDao().queryForId(FilteredCollection.generateId(collectionDescriptor));
                    } catch (SQLException ignored) {
                    }
                }
            }

            if (filteredCollectionData == null) {
                filteredCollectionData = createFilteredCollectionData(collectionDescriptor);
            }
        }
        return filteredCollectionData;
    }

    private Banner createBanner(BannerDescriptor bannerDescriptor) {
        Banner newBanner = new Banner(bannerDescriptor);
        _applicationGraph.inject(newBanner);
        newBanner.postConstruct();
        return newBanner;
    }

    /**
     * Unlike articles and collections, banners have no sideload check and are always looked up
     * first by "Banner::::" plus selfHref.
     */
    public Banner getOrCreateBanner(BannerDescriptor bannerDescriptor) {
        Banner banner = null;

        synchronized (_bannerLock) {
            synchronized (Banner.DATABASE_LOCK) {
                try{
                    banner = Banner.getDao().queryForId(
                        "Banner::::" + bannerDescriptor.selfHref);
                } catch (SQLException ignored) {
                }
            }

            if (banner == null) {
                banner = createBanner(bannerDescriptor);
            }
        }
        return banner;
    }

    private Layout createLayout(LayoutDescriptor layoutDescriptor) {
        Layout newLayout = new Layout(layoutDescriptor);
        _applicationGraph.inject(newLayout);
        newLayout.postConstruct();
        return newLayout;
    }

    /**
     * Same lookup-then-create pattern, keyed "Layout::::" plus selfHref, with no sideload check.
     */
    public Layout getOrCreateLayout(LayoutDescriptor layoutDescriptor) {
        Layout layout = null;
        synchronized (_layoutLock) {
            synchronized (Layout.DATABASE_LOCK) {
                try{
                    layout = Layout.getDao().queryForId(
                        "Layout::::" + layoutDescriptor.selfHref);
                } catch (SQLException ignored) {
                }
            }

            if (layout == null) {
                layout = createLayout(layoutDescriptor);
            }
        }

        return layout;
    }

    /**
     * Keyed "SharedResource::::" plus selfHref. A missing or failed lookup creates one via
     * createSharedResource while _sharedResourceLock is still held.
     */
    public SharedResource getOrCreateSharedResource(SharedResourceDescriptor sharedResourceDescriptor) {
        SharedResource sharedResource = null;
        synchronized (_sharedResourceLock) {
            synchronized (SharedResource.DATABASE_LOCK) {
                try{
                    sharedResource = SharedResource.getDao().queryForId(
                            "SharedResource::::" + sharedResourceDescriptor.selfHref);
                } catch (SQLException ignored) {
                }
            }

            if (sharedResource == null) {
                sharedResource = createSharedResource(sharedResourceDescriptor);
            }
        }

        return sharedResource;
    }

    private SharedResource createSharedResource(SharedResourceDescriptor sharedResourceDescriptor) {
        SharedResource newSharedResource = new SharedResource(sharedResourceDescriptor);
        _applicationGraph.inject(newSharedResource);
        newSharedResource.postConstruct();
        return newSharedResource;
    }

    /**
     * Always builds a new join object linking the article, resource and shared resource; no lookup
     * or lock is involved.
     */
    public ArticleSharedResource createArticleSharedResource(Article article, Resource resource, SharedResource sharedResource) {
        ArticleSharedResource articleSharedResource = new ArticleSharedResource(article, resource, sharedResource);
        _applicationGraph.inject(articleSharedResource);
        articleSharedResource.postConstruct();
        return articleSharedResource;
    }

    /**
     * Passes the position and card template through, with true as the final flag. No lock is
     * taken, unlike the sideloading variant.
     */
    public CollectionElement createCollectionElement(Collection collection, ContentElement<?> contentElement, int chunkId, int indexWithinChunk, String position, CardTemplate cardTemplate) {
        CollectionElement collectionElement = new CollectionElement(collection, contentElement, chunkId, indexWithinChunk, position, cardTemplate, true);
        _applicationGraph.inject(collectionElement);
        collectionElement.postConstruct();
        return collectionElement;
    }

    /**
     * Sideloaded elements get null position and card template and false for the last constructor
     * flag. Creation is serialized by _collectionElementLock.
     */
    public CollectionElement createCollectionElementForSideloading(Collection collection, ContentElement<?> contentElement, int chunkId, int indexWithinChunk) {
        synchronized (_collectionElementLock) {
            CollectionElement collectionElement = new CollectionElement(collection, contentElement, chunkId, indexWithinChunk, null, null, false);
            _applicationGraph.inject(collectionElement);
            collectionElement.postConstruct();
            return collectionElement;
        }
    }

    private CardTemplate createCardTemplate(CardTemplateDescriptor cardTemplateDescriptor) {
        CardTemplate cardTemplate = new CardTemplate(cardTemplateDescriptor);
        _applicationGraph.inject(cardTemplate);
        cardTemplate.postConstruct();
        return cardTemplate;
    }

    /**
     * Keyed "CardTemplate::::" plus selfHref. This is also the path getOrCreateEntity uses for a
     * CardTemplateDescriptor.
     */
    public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor cardTemplateDescriptor) {
        CardTemplate cardTemplate = null;
        synchronized (_cardLock) {
            synchronized (CardTemplate.DATABASE_LOCK) {
                try {
                    cardTemplate = CardTemplate.getDao().queryForId(
                            "CardTemplate::::" + cardTemplateDescriptor.selfHref);
                } catch (SQLException ignored) {
                }
            }

            if (cardTemplate == null) {
                cardTemplate = createCardTemplate(cardTemplateDescriptor);
            }
        }
        return cardTemplate;
    }

    private LayoutCardTemplate createLayoutCardTemplate(Layout layout, CardTemplate cardTemplate) {
        LayoutCardTemplate newLayoutCardTemplate = new LayoutCardTemplate(layout, cardTemplate);
        _applicationGraph.inject(newLayoutCardTemplate);
        newLayoutCardTemplate.postConstruct();
        return newLayoutCardTemplate;
    }

    /**
     * The join is found by its pair of foreign keys, layoutId and cardTemplateId, and only the
     * first match is used if several exist. When none is found, a new join is created under the
     * same lock.
     */
    public LayoutCardTemplate getOrCreateLayoutCardTemplate(Layout layout, CardTemplate cardTemplate) {
        LayoutCardTemplate layoutCardTemplate = null;
        synchronized (_layoutCardTemplateLock) {
            synchronized (LayoutCardTemplate.DATABASE_LOCK) {
                try {
                    layoutCardTemplate = LayoutCardTemplate.getDao().queryBuilder().
                            where().eq("layoutId", layout).and().
                            eq("cardTemplateId", cardTemplate).queryForFirst();
                } catch (SQLException ignored) {
                }
            }

            if (layoutCardTemplate == null) {
                layoutCardTemplate = createLayoutCardTemplate(layout, cardTemplate);
            }
        }
        return layoutCardTemplate;
    }

    private Tile createTile(TileData tileData, Article article) {
        Tile newTile = new Tile(tileData, article);
        _applicationGraph.inject(newTile);
        newTile.postConstruct();
        return newTile;
    }

    /**
     * A tile is identified by its article and tileData.index. For example, index 3 for an article
     * returns that article's stored tile 3 if any, else a new Tile.
     */
    public Tile getOrCreateTile(TileData tileData, Article article) {
        Tile tile = null;
        synchronized (_tileLock) {
            synchronized (Tile.DATABASE_LOCK) {
                try {
                    tile = Tile.getDao().queryBuilder().
                            where().eq("articleId", article).and().
                            eq("index", tileData.index).queryForFirst();
                } catch (SQLException ignored) {
                }
            }

            if (tile == null) {
                tile = createTile(tileData, article);
            }
        }
        return tile;
    }

    /**
     * Plain construction with no injection, postConstruct or lock; the caller supplies the signal
     * factory.
     */
    public FilteredCollectionChunks createFilteredCollectionChunks(CollectionChunks unfilteredCollectionChunks, Map<String, Boolean> contentVisibilityMap, SignalFactory signalFactory) {
        return new FilteredCollectionChunks(unfilteredCollectionChunks, contentVisibilityMap, signalFactory);
    }

    /**
     * Injected, but unlike most created objects, postConstruct is not called here.
     */
    public CollectionChunks createCollectionChunks(Collection collection) {
        CollectionChunks collectionChunks = new CollectionChunks(collection);
        _applicationGraph.inject(collectionChunks);
        return collectionChunks;
    }

    /**
     * Shared start for both public overloads: the chunk is built with true as its second argument,
     * injected, post-constructed and persisted before any init. A failed persist is logged, and
     * the chunk is still returned.
     */
    private PagedChunk createSignalingChunk(CollectionChunks collectionChunks) {
        PagedChunk pagedChunk = new PagedChunk(collectionChunks, true);
        _applicationGraph.inject(pagedChunk);
        pagedChunk.postConstruct();
        try {
            pagedChunk.persist();
        } catch(SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
        }
        return pagedChunk;
    }

    /**
     * Initializes from the descriptor after the helper's persist; this overload does not persist
     * again.
     */
    public PagedChunk createSignalingChunk(CollectionChunks collectionChunks, ElementsDescriptor elementsDescriptor) {
        PagedChunk pagedChunk = createSignalingChunk(collectionChunks);
        pagedChunk.init(elementsDescriptor);
        return pagedChunk;
    }

    /**
     * Persists a second time after init(elements), in addition to the persist in the helper. A
     * failure is logged, and the chunk is still returned.
     */
    public PagedChunk createSignalingChunk(CollectionChunks collectionChunks, List<CollectionElement> elements) {
        PagedChunk pagedChunk = createSignalingChunk(collectionChunks);
        pagedChunk.init(elements);
        try {
            pagedChunk.persist();
        } catch(SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
        }
        return pagedChunk;
    }

    /**
     * Uses the caller's descriptor; contrast createNonEntitlement, which passes null.
     */
    public Entitlement createEntitlement(EntitlementDescriptor entitlementDescriptor) {
        Entitlement entitlement = new Entitlement(entitlementDescriptor);
        _applicationGraph.inject(entitlement);
        entitlement.postConstruct();
        return entitlement;
    }

    /**
     * Passes a null descriptor and skips postConstruct, so callers get an injected Entitlement
     * that carries no descriptor.
     */
    public Entitlement createNonEntitlement() {
        Entitlement entitlement = new Entitlement(null);
        _applicationGraph.inject(entitlement);
        return entitlement;
    }

    /**
     * Always creates; getOrCreateUnversionedReference is the variant that checks storage first.
     */
    public <T extends Entity> UnversionedReference<T> createUnversionedReference(String entityId, T currentVersion) {
        UnversionedReference<T> ref = new UnversionedReference<>(entityId, currentVersion);
        _applicationGraph.inject(ref);
        ref.postConstruct();
        return ref;
    }

    /**
     * The lookup uses the bare entityId as the key, with no type prefix. A stored reference is
     * returned as is, and versionedEntity is then ignored. If none exists and versionedEntity is
     * null, or if the query throws, the result is null. The raw DAO result is assigned to the
     * typed reference unchecked.
     */
    public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(String entityId, T versionedEntity) {
        UnversionedReference<T> reference;
        synchronized (UnversionedReference.DATABASE_LOCK) {
            try {
                UnversionedReference rawReference = UnversionedReference.getDao().queryForId(entityId);
                if (rawReference != null) {
                    reference = rawReference;
                } else if (versionedEntity == null) {
                    return null;
                } else {
                    reference = createUnversionedReference(entityId, versionedEntity);
                }
            } catch (SQLException ignored) {
                return null;
            }
        }
        return reference;
    }

    /**
     * Always constructs a new account; stored accounts are read through
     * getPreflightMasterAccounts.
     */
    public MasterAccount createMasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications) {
        MasterAccount masterAccount = new MasterAccount(id, title, permissions, publications);
        _applicationGraph.inject(masterAccount);
        masterAccount.postConstruct();
        return masterAccount;
    }

    /**
     * Plain constructor call; the result is neither injected nor post-constructed.
     */
    public PreflightPublication createPreflightPublication(String id, String title, String name, String href, ArrayList<String> permissions) {
        return new PreflightPublication(id, title, name, href, permissions);
    }


    /**
     * Returns null if the query throws, and an empty list as returned when there are no rows.
     * Otherwise the list is sorted in place by MasterAccount's natural ordering. The sort runs
     * under _preflightMasterAccountsLock but after DATABASE_LOCK is released.
     */
    public List<MasterAccount> getPreflightMasterAccounts() {
        List<MasterAccount> preflightMasterAccountList = null;
        synchronized (_preflightMasterAccountsLock) {
            synchronized (MasterAccount.DATABASE_LOCK) {
                try {
                    preflightMasterAccountList = MasterAccount.getDao().queryForAll();
                } catch (SQLException ignored) {
                }
            }

            if (preflightMasterAccountList != null && !preflightMasterAccountList.isEmpty()) {
                Collections.sort(preflightMasterAccountList);
            }
        }
        return preflightMasterAccountList;
    }
}
