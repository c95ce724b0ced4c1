package com.cytaza.android2.operation;

import com.cytaza.android2.articlemodel.parser.ArticleManifestXmlReader;
import com.cytaza.android2.articlemodel.parser.ArticleXmlReader;
import com.cytaza.android2.articlemodel.parser.FolioXmlReader;
import com.cytaza.android2.articlemodel.parser.ManifestJsonReader;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.collectionview.controller.LoadAtTarget;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.FileListDownloadOperation.DownloadTaskProgressListener;
import com.cytaza.android2.operation.article.ArticleDownloadAndParseOperation;
import com.cytaza.android2.operation.article.ArticleDownloadAndParseOperationBucket;
import com.cytaza.android2.operation.article.ArticleDownloadAndParseOperationList;
import com.cytaza.android2.operation.article.ArticlePreDownloadOperation;
import com.cytaza.android2.operation.article.ArticleSharedResourcesDownloadOperationList;
import com.cytaza.android2.operation.article.ArticleUpdateAndDownloadOperationList;
import com.cytaza.android2.operation.article.ArticleUpdateOperationList;
import com.cytaza.android2.operation.article.ManifestJsonDownloadOperation;
import com.cytaza.android2.operation.article.ManifestJsonParseOperation;
import com.cytaza.android2.operation.article.ManifestXmlDownloadOperation;
import com.cytaza.android2.operation.article.ManifestXmlParseOperation;
import com.cytaza.android2.operation.article.RefreshProductIdsOperation;
import com.cytaza.android2.operation.article.SetArticleSharedResourcesOperation;
import com.cytaza.android2.operation.article.SharedResourceDownloadOperation;
import com.cytaza.android2.operation.article.SharedResourceDownloadOperationList;
import com.cytaza.android2.operation.article.SharedResourceJsonDownloadOperation;
import com.cytaza.android2.operation.article.SharedResourceJsonParseOperation;
import com.cytaza.android2.operation.article.SharedResourcesDownloadOperationBucket;
import com.cytaza.android2.operation.article.TileDownloadOperation;
import com.cytaza.android2.operation.article.TileSetDownloadedOperation;
import com.cytaza.android2.operation.collection.CollectionElementsDownloadOperationBucket;
import com.cytaza.android2.operation.collection.CollectionLoadElementsOperation;
import com.cytaza.android2.operation.collection.CollectionLoadMoreElementsOperation;
import com.cytaza.android2.operation.pinning.ClearPinFlagsOperation;
import com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation;
import com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation;
import com.cytaza.android2.operation.pinning.PinCollectionOperationList;
import com.cytaza.android2.operation.pinning.PinCollectionPagedChunksOperation;
import com.cytaza.android2.operation.pinning.SetPinInProgressOperation;
import com.cytaza.android2.operation.pinning.SetPinnedOperation;
import com.cytaza.android2.operation.pinning.SetPinnedWithErrorOperation;
import com.cytaza.android2.operation.pinning.UnpinCollectionOperation;
import com.cytaza.android2.operation.pinning.UpdatePinnedCollectionOperationList;
import com.cytaza.android2.operation.purge.AbstractPurgeOperation;
import com.cytaza.android2.operation.purge.ArticlePurgeOperation;
import com.cytaza.android2.operation.purge.CollectionPurgeOperation;
import com.cytaza.android2.operation.purge.SharedResourcePurgeOperation;
import com.cytaza.android2.operation.purge.UpdateAccessedTimeOperation;
import com.cytaza.android2.operation.refresh.CollectionRefreshOperation;
import com.cytaza.android2.operation.refresh.EntityRefreshOperation;
import com.cytaza.android2.operation.refresh.LayoutRefreshOperation;
import com.cytaza.android2.operation.update.CollectionUpdateCheckOperation;
import com.cytaza.android2.operation.update.EntityUpdateCheckOperation;
import com.cytaza.android2.operation.update.PublicationUpdateCheckOperation;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class for creating {@link Operation} objects of various types.
 *
 */
@Singleton
public class OperationFactory {

    /**
     * The graph itself is injected so that each operation built here has its members filled from
     * the same graph as the factory.
     */
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * All collaborator fields are package-private and set by field injection after construction.
     * They are null until injection finishes, so none may be used from the constructor.
     */
    @Inject
    DpsDownloadManager _downloadManager;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    FileUtils _fileUtils;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    StreamFactory _streamFactory;

    @Inject
    ArticleXmlReader _articleXmlReader;

    @Inject
    FolioXmlReader _folioXmlReader;

    @Inject
    ArticleManifestXmlReader _manifestXmlReader;

    @Inject
    ManifestJsonReader _manifestJsonReader;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    SettingsService _settingsService;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    DatabaseUtils _databaseUtils;

    @Inject
    ArticleViewUtils _articleViewUtils;

    @Inject
    SignalFactory _signalFactory;

    /**
     * For injection only
     */
    @Inject
    public OperationFactory() {

    }

    /**
     * Sign-In operation
     *
     * @param owner
     *            Model object that owns this operation
     * @param username
     *            passed to SignIn method
     * @param password
     *            passed to SignIn method
     * @param destinationHint
     *            passed to SignIn method
     * @return the Operation object created
     */
    public SignInOperation createSignIn(AuthenticationModel owner, String username, String password, String destinationHint) {
        // Username, password and destination hint go straight to the constructor. Nothing here
        // checks them for null or empty.
        SignInOperation result = new SignInOperation(username, password, destinationHint);
        // Fills the operation's own @Inject members from the application graph. The collaborators
        // passed to the constructor come from this factory's fields, which were filled from the
        // same graph.
        this._applicationGraph.inject(result);
        // postConstruct runs only after inject, so any injected member it reads is already set.
        // Every create method keeps this order.
        result.postConstruct();
        // The owner is attached last, after the operation is fully initialised. If any earlier
        // step throws, no ownership link is made.
        result.setOwner(owner);
        return result;
    }

    /**
     * Sign-Out operation
     *
     * @param owner
     *            Model object that owns this operation
     * @return the Operation object created
     */
    public SignOutOperation createSignOut(AuthenticationModel owner) {
        SignOutOperation result = new SignOutOperation();
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner);
        return result;
    }

    /**
     * Manifest XML parsing operation
     *
     * @param owner
     *            Model object that owns this operation
     * @return the Operation object created
     */
    public ManifestXmlParseOperation createManifestXmlParse(Article owner) {
        // The only operation here that receives the database utils directly.
        ManifestXmlParseOperation result = new ManifestXmlParseOperation(owner, this._fileUtils, this._databaseUtils,
                this._streamFactory, this._manifestXmlReader);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Manifest XML download operation
     *
     * @param owner
     *            Model object that owns this operation
     * @param collection
     * @return the Operation object created
     * @throws IOException
     */
    public ManifestXmlDownloadOperation createManifestXmlDownload(Article owner, Collection collection) throws IOException {
        // The declared IOException propagates unchanged. Since setOwner is the last step, an
        // exception leaves the article without a link to a half-built operation.
        ManifestXmlDownloadOperation result = new ManifestXmlDownloadOperation(owner, collection, this._downloadManager,
                this._threadUtils, this._settingsService);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Article pre-download operation
     *
     * @param owner
     *            The article that is the target of this operation
     * @param progressListener
     *            Listener for download progress
     * @return The new operation
     * @throws IOException
     */
    public ArticlePreDownloadOperation createArticlePreDownload(Article owner, DownloadTaskProgressListener progressListener)
            throws IOException {
        // Same pattern as the manifest download. An IOException reaches the caller and no
        // operation is returned.
        ArticlePreDownloadOperation result = new ArticlePreDownloadOperation(owner, progressListener, this._downloadManager,
                this._threadUtils, this._settingsService);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Article download and parse operation
     *
     * @param owner
     *            The article that is the target of this operation
     * @param progressListener
     *            Listener for download progress
     * @return The new operation
     * @throws IOException
     */
    public ArticleDownloadAndParseOperation createArticleDownloadAndParse(Article owner,
            DownloadTaskProgressListener progressListener) throws IOException {
        // This is the only operation given the article and folio XML readers and the article view
        // utils. Changing how those are bound affects article parsing through this method.
        ArticleDownloadAndParseOperation result = new ArticleDownloadAndParseOperation(owner, progressListener,
                this._downloadManager, this._threadUtils, this._settingsService, this._fileUtils, this._streamFactory,
                this._articleXmlReader, this._folioXmlReader, this._articleViewUtils);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Tile set downloaded operation.
     *
     * @param owner
     *            the article to check
     * @param tile
     *            the tile that owns this operation
     * @return The new operation
     */
    public TileSetDownloadedOperation createTileSetDownloadedOperation(Article owner, Tile tile) {
        TileSetDownloadedOperation result = new TileSetDownloadedOperation(owner, tile);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The article is only the target here. Ownership goes to the tile, so the operation hangs
        // off the tile, unlike most methods, where the owner parameter is also the owner.
        result.setOwner(tile, true);
        return result;
    }

    /**
     * Tile set download operation
     *
     * @param owner
     *            The article that is the target of this operation
     * @param tile
     *            Identifies the collection of files to download
     * @param progressListener
     *            Listener for download progress
     * @return The new operation
     * @throws IOException
     */
    public TileDownloadOperation createTileDownload(Article owner, Tile tile, DownloadTaskProgressListener progressListener)
            throws IOException {
        TileDownloadOperation result = new TileDownloadOperation(owner, tile, progressListener, this._downloadManager,
                this._threadUtils, this._executor, this._settingsService);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // As above, the tile owns the download, and the parameter named owner is only handed to
        // the constructor.
        result.setOwner(tile, true);
        return result;
    }

    /**
     * New EntityRefreshOperation
     *
     *
     * @param owner
     *            The Entity that is the target of the refresh
     * @return New EntityRefreshOperation ready for execution
     */
    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> owner) {
        EntityRefreshOperation result = new EntityRefreshOperation(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * New CollectionRefreshOperation
     *
     * @param owner
     *            The collection that is the target of the refresh
     * @return New CollectionRefreshOperation ready for execution
     */
    public CollectionRefreshOperation createCollectionRefreshOperation(Collection owner) {
        CollectionRefreshOperation result = new CollectionRefreshOperation(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * New LayoutRefreshOperation
     *
     * @param owner
     *            The layout that is the target of the refresh
     * @return New LayoutRefreshOperation ready for execution
     */
    public LayoutRefreshOperation createLayoutRefreshOperation(Layout owner) {
        LayoutRefreshOperation result = new LayoutRefreshOperation(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * New EntityUpdateCheckOperation
     *
     *
     * @param owner
     *            The Entity that is the target of the update check
     * @return New EntityUpdateCheckOperation ready for execution
     */
    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> owner) {
        // The type argument is inferred from the owner reference's type, but the method's declared
        // return type is the raw class.
        EntityUpdateCheckOperation result = new EntityUpdateCheckOperation<>(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * New PublicationUpdateCheckOperation
     *
     * @param owner
     *            The publication that is the target of the update check
     * @return New PublicationUpdateCheckOperation ready for execution
     */
    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> owner) {
        PublicationUpdateCheckOperation result = new PublicationUpdateCheckOperation(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * New CollectionUpdateCheckOperation
     *
     * @param owner
     *            The collection that is the target of the update check
     * @param isTopLevelCollection
     *            Indicates whether the owner collection is the top-level collection
     * @param forceVisibilityCheck
     *            Forces a visibility check of the owner collection
     *
     * @return New CollectionUpdateCheckOperation ready for execution
     */
    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> owner,
            boolean isTopLevelCollection, boolean forceVisibilityCheck) {
        // Both flags are passed through unchanged. This factory adds no default or check for them.
        CollectionUpdateCheckOperation result = new CollectionUpdateCheckOperation(owner, isTopLevelCollection,
                forceVisibilityCheck);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Collection LoadMoreElements operation.
     *
     * @param owner
     *            The paged chunk from which more elements are requested
     * @param loadOption
     *            The load option
     * @return The new operation
     */
    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(ISignalingPagedChunk owner,
            ISignalingPagedChunk.LoadMoreOption loadOption) {
        // The owner is a paged chunk, not a collection, so ownership attaches to the chunk that
        // requested more elements.
        CollectionLoadMoreElementsOperation result = new CollectionLoadMoreElementsOperation(owner, loadOption);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Collection load elements operation.
     *
     * @param owner
     *            The collection of which elements will be loaded
     * @param loadTarget
     *            Designates the target item for loading elements
     * @return The new operation
     */
    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection owner, LoadAtTarget loadTarget) {
        // The load target is passed through unchanged, and the collection owns the operation.
        CollectionLoadElementsOperation result = new CollectionLoadElementsOperation(owner, loadTarget);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Article update and download operation list
     *
     * @param collection
     *            The collection containing the article
     * @param collectionElement
     *            the join object for all articles in collection, or for specific collection element
     * @param article
     *            The article that will be updated; owns the operation
     * @return The new operation
     */
    public OperationList createArticleUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement,
            Article article) {
        ArticleUpdateAndDownloadOperationList result = new ArticleUpdateAndDownloadOperationList(collection, collectionElement,
                article);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The article, the third parameter, owns the list. The collection and collection element
        // are constructor inputs only.
        result.setOwner(article);
        return result;
    }

    /**
     * Article update operation list
     *
     * @param owner
     *            The article that will be updated
     * @param collection
     *            The collection containing the article
     * @return The new operation
     */
    public OperationList createArticleUpdateOperationList(Article owner, Collection collection) {
        ArticleUpdateOperationList result = new ArticleUpdateOperationList(owner, collection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner);
        return result;
    }

    /**
     * Article download and parse operation bucket
     *
     * @param owner
     *            The article to download and parse
     * @param collectionElement
     *            The collection element
     * @return The new operation
     */
    public OperationBucket createArticleDownloadAndParseOperationBucket(Article owner, CollectionElement collectionElement) {
        // The bucket's constructor takes the collection element first and the article second, the
        // reverse of this method's parameters. Keep that order when editing either side.
        ArticleDownloadAndParseOperationBucket result = new ArticleDownloadAndParseOperationBucket(collectionElement, owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner);
        return result;
    }

    /**
     * Article download and parse operation list
     *
     * @param owner
     *            The operation owner
     * @param collectionElement
     *            The collection element
     * @param progressListener
     *            Listener for download progress
     * @return The new operation
     */
    public OperationList createArticleDownloadAndParseOperationList(Article owner, CollectionElement collectionElement,
            DownloadTaskProgressListener progressListener) {
        // The list receives this factory itself, not just collaborators. Field injection of the
        // factory completes before any create method can be reached, so the reference is fully
        // wired when passed.
        ArticleDownloadAndParseOperationList result = new ArticleDownloadAndParseOperationList(owner, collectionElement,
                progressListener, this._preferencesService, this);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner);
        return result;
    }

    /**
     * New purge operation object
     *
     * @param owner
     * @return PurgeOperation
     */
    public AbstractPurgeOperation createPurgeOperation(Purgeable owner) {
        // The concrete purge operation is chosen from the runtime type of owner. Injection,
        // postConstruct and ownership then run once, after the branch, whichever subtype was
        // built.
        AbstractPurgeOperation result;
        if (owner instanceof Article) {
            result = new ArticlePurgeOperation((Article) owner);
        } else if (owner instanceof SharedResource) {
            result = new SharedResourcePurgeOperation((SharedResource) owner);
        } else if (owner instanceof Collection) {
            // Any Collection that reaches this branch is cast to FilteredCollection. A caller
            // passing some other Collection subtype gets a ClassCastException, not the
            // IllegalArgumentException below. The checks run in this order and the first match
            // wins.
            result = new CollectionPurgeOperation((FilteredCollection) owner);
        } else {
            // A null owner fails every instanceof test, so it ends here and throws
            // NullPointerException from getClass() instead of IllegalArgumentException. Only
            // Article, SharedResource and FilteredCollection owners yield an operation.
            throw new IllegalArgumentException("Unhandled purgeable type " + owner.getClass().getSimpleName());
        }
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * New update accessed time operation object
     *
     * @param owner
     *            The purgeable item that was accessed
     * @param lastAccessedTime
     *            The last accessed time
     * @return UpdateAccessedTimeOperation
     */
    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable owner, long lastAccessedTime) {
        // The timestamp is passed as given. No range check is done here, so zero or negative
        // values reach the operation as they are.
        UpdateAccessedTimeOperation result = new UpdateAccessedTimeOperation(owner, lastAccessedTime);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Refresh entitlements operation
     *
     * @param owner
     * @return RefreshEntitlementsOperation
     */
    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> owner) {
        RefreshEntitlementsOperation result = new RefreshEntitlementsOperation(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Refresh offers operation
     *
     * @param owner
     * @return RefreshOffersOperation
     */
    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> owner) {
        RefreshOffersOperation result = new RefreshOffersOperation(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // RefreshOffers uses the one-argument setOwner, while RefreshEntitlements just above
        // passes true. Check setOwner before aligning the two.
        result.setOwner(owner);
        return result;
    }

    /**
     * Purchase operation
     *
     * @param owner
     * @param newsstandProductIdentifier
     *            for purchase
     * @param activity
     *            the activity the purchase is started from
     * @return PurchaseOperation
     */
    public PurchaseOperation createPurchaseOperation(ContentElement<?> owner, String newsstandProductIdentifier,
            DpsActivity activity) {
        // The activity is handed to the operation as given. This factory neither checks it for
        // null nor limits how long the operation keeps it.
        PurchaseOperation result = new PurchaseOperation(owner, newsstandProductIdentifier, activity);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * Refresh DPS product ids operation
     *
     * @param owner
     * @return RefreshProductIdsOperation
     */
    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article owner) {
        RefreshProductIdsOperation result = new RefreshProductIdsOperation(owner);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner, true);
        return result;
    }

    /**
     * 
     * Article shared resources download operation list
     * 
     * @param owner
     * @param collectionElement
     * @param progressListener
     * @return The new operation
     */
    public OperationList createArticleSharedResourcesDownloadOperationList(Article owner, CollectionElement collectionElement,
            DownloadTaskProgressListener progressListener) {
        ArticleSharedResourcesDownloadOperationList result = new ArticleSharedResourcesDownloadOperationList(owner,
                collectionElement, progressListener);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(owner);
        return result;
    }

    /**
     * Json manifest download operation
     *
     * @param owner
     *            The article to download
     * @param collection
     *            The collection containing the article
     * @return The new operation
     * @throws IOException
     */
    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(Article owner, Collection collection)
            throws IOException {
        ManifestJsonDownloadOperation result = new ManifestJsonDownloadOperation(owner, collection, this._downloadManager,
                this._threadUtils, this._settingsService);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // This uses the one-argument setOwner, while the XML manifest download passes true.
        // Whatever the flag selects applies to the XML path but not to this one.
        result.setOwner(owner);
        return result;
    }

    /**
     * Json manifest parse operation
     *
     * @param owner
     *            The article to parse
     * @return The new operation
     */
    public ManifestJsonParseOperation createManifestJsonParseOperation(Article owner) {
        // The JSON manifest reader given here is the same instance handed to the shared-resource
        // JSON parse below.
        ManifestJsonParseOperation result = new ManifestJsonParseOperation(owner, this._fileUtils, this._streamFactory,
                this._manifestJsonReader);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The one-argument setOwner again, unlike the XML manifest parse, which passes true.
        result.setOwner(owner);
        return result;
    }

    /**
     * Shared resource download operation bucket
     *
     * @param collection
     *            The collection containing the article
     * @param article
     *            The owner article for this operation
     * @param progressListener
     *            Listener for download progress
     * @return The new operation
     */
    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection collection,
            Article article, DownloadTaskProgressListener progressListener) {
        SharedResourcesDownloadOperationBucket result = new SharedResourcesDownloadOperationBucket(collection, article,
                progressListener);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The article owns the bucket. The collection is a constructor input only.
        result.setOwner(article);
        return result;
    }

    /**
     * Shared resource download operation list
     *
     * @param collection
     *            The collection containing the article
     * @param articleSharedResource
     *            The sharedResource to download
     * @param progressListener
     *            Listener for download progress
     * @return The new operation
     */
    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(Collection collection,
            ArticleSharedResource articleSharedResource, DownloadTaskProgressListener progressListener) {
        SharedResourceDownloadOperationList result = new SharedResourceDownloadOperationList(collection, articleSharedResource,
                progressListener);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // Ownership goes to the article-shared-resource join object, not to the collection, which
        // is a constructor input only.
        result.setOwner(articleSharedResource);
        return result;
    }

    /**
     * Json Shared resource download operation
     *
     * @param collection
     *            The collection containing the article
     * @param article
     *            The article that uses the shared resource
     * @param sharedResource
     *            The sharedResource to download
     * @return The new operation
     * @throws IOException
     */
    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection collection, Article article,
            SharedResource sharedResource) throws IOException {
        SharedResourceJsonDownloadOperation result = new SharedResourceJsonDownloadOperation(collection, article,
                sharedResource, this._downloadManager, this._threadUtils, this._executor, this._settingsService);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The shared resource owns the operation. The collection and article are constructor
        // inputs only.
        result.setOwner(sharedResource, true);
        return result;
    }

    /**
     * Json Shared resource parse operation
     *
     * @param sharedResource
     *            The sharedResource to parse
     * @return The new operation
     */
    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource) {
        SharedResourceJsonParseOperation result = new SharedResourceJsonParseOperation(sharedResource, this._fileUtils,
                this._streamFactory, this._manifestJsonReader);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // Ownership goes to the shared resource being parsed.
        result.setOwner(sharedResource, true);
        return result;
    }

    /**
     * Shared resource download operation
     *
     * @param sharedResource
     *            The sharedResource to download
     * @param progressListener
     *            Listener for download progress
     * @return The new operation
     * @throws IOException
     */
    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResource,
            DownloadTaskProgressListener progressListener) throws IOException {
        SharedResourceDownloadOperation result = new SharedResourceDownloadOperation(sharedResource, progressListener,
                this._downloadManager, this._executor, this._threadUtils, this._settingsService);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // Ownership goes to the shared resource being downloaded.
        result.setOwner(sharedResource, true);
        return result;
    }

    /**
     * Set article shared resources operation
     *
     * @param article
     * @return SetArticleSharedResourcesOperation
     */
    public SetArticleSharedResourcesOperation createSetArticleSharedResourcesOperation(Article article) {
        SetArticleSharedResourcesOperation result = new SetArticleSharedResourcesOperation(article);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The article both is the target and owns the operation.
        result.setOwner(article, true);
        return result;
    }

    /**
     * Pin collection browse page operation
     *
     * @param collection
     *            The collection to pin
     * @param progressListener
     *            Listener for download progress
     * @return PinCollectionBrowsePageOperation
     * @throws IOException
     */
    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection collection,
            DownloadTaskProgressListener progressListener) throws IOException {
        // The only operation given the device utils.
        PinCollectionBrowsePageOperation result = new PinCollectionBrowsePageOperation(collection, progressListener,
                this._downloadManager, this._executor, this._threadUtils, this._settingsService, this._deviceUtils);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The collection being pinned owns its browse-page download.
        result.setOwner(collection, true);
        return result;
    }

    /**
     * Pin collection operation list
     *
     * @param pinnedCollectionElement
     *            The collection element that owns the children for which operations will be created
     * @param pinnedCollection
     *            The collection that owns the children for which operations will be created
     * @return PinCollectionOperationList
     */
    public PinCollectionOperationList createPinCollectionOperationList(CollectionElement pinnedCollectionElement,
            FilteredCollection pinnedCollection) {
        PinCollectionOperationList result = new PinCollectionOperationList(pinnedCollectionElement, pinnedCollection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // Owned by the collection, not by the collection element that is also passed in.
        result.setOwner(pinnedCollection);
        return result;
    }

    /**
     * SetPinInProgressOperation operation
     *
     * @param pinnedCollection
     *            The collection to pin in progress
     * @return SetPinInProgressOperation
     */
    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection pinnedCollection) {
        SetPinInProgressOperation result = new SetPinInProgressOperation(pinnedCollection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // Pin-state operations are each owned by the collection whose flags they change.
        result.setOwner(pinnedCollection, true);
        return result;
    }

    /**
     * SetPinnedOperation operation
     *
     * @param pinnedCollection
     *            The collection to mark with pinned=true
     * @return SetPinnedOperation
     */
    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection pinnedCollection) {
        SetPinnedOperation result = new SetPinnedOperation(pinnedCollection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(pinnedCollection, true);
        return result;
    }

    /**
     * SetPinnedWithErrorOperation operation
     *
     * @param collection
     *            The collection to mark with the pin error flag
     * @return SetPinnedWithErrorOperation
     */
    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection collection) {
        SetPinnedWithErrorOperation result = new SetPinnedWithErrorOperation(collection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(collection, true);
        return result;
    }

    /**
     * ClearPinFlagsOperation operation
     *
     * @param collection
     *            The collection to remove pin related flags on
     * @return ClearPinFlagsOperation
     */
    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection collection) {
        ClearPinFlagsOperation result = new ClearPinFlagsOperation(collection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(collection, true);
        return result;
    }

    /**
     * PinCollectionArticlesOperation operation
     *
     * @param collectionElement
     *            The collection element that references the collection to pin
     * @param collection
     *            The collection to pin
     * @return PinCollectionArticlesOperation
     */
    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(CollectionElement collectionElement,
            FilteredCollection collection) {
        // The signal factory is passed through from this factory's injected instance, so pinning
        // shares it with the rest of the graph.
        PinCollectionArticlesOperation result = new PinCollectionArticlesOperation(collectionElement, collection,
                this._signalFactory);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(collection, true);
        return result;
    }

    /**
     * PinCollectionPagedChunksOperation operation
     *
     * @param collection
     *            The collection that owns the paged collections for which to retrieve all elements
     * @return PinCollectionPagedChunksOperation
     */
    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection collection) {
        // The collection that holds the paged chunks owns this operation.
        PinCollectionPagedChunksOperation result = new PinCollectionPagedChunksOperation(collection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(collection, true);
        return result;
    }

    /**
     * UnpinCollectionOperation operation
     *
     * @param pinnedCollection
     *            The collection to mark with pinned=false
     * @return UnpinCollectionOperation
     */
    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection pinnedCollection) {
        UnpinCollectionOperation result = new UnpinCollectionOperation(pinnedCollection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        result.setOwner(pinnedCollection, true);
        return result;
    }

    /**
     * UpdatePinnedCollectionOperationList operation list
     *
     * @param pinnedCollectionElement
     *            The collection element that owns the children for which operations will be created
     * @param newCollection
     *            The collection housing the branch to set pinned=true
     * @param oldCollection
     *            The collection housing the branch to set pinned=false
     * @return UpdatePinnedCollectionOperationList
     */
    public UpdatePinnedCollectionOperationList createUpdatePinnedCollectionOperation(CollectionElement pinnedCollectionElement,
            FilteredCollection newCollection, FilteredCollection oldCollection) {
        UpdatePinnedCollectionOperationList result = new UpdatePinnedCollectionOperationList(pinnedCollectionElement,
                newCollection, oldCollection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // The list is owned by the new collection. The old collection is passed to the constructor
        // only and gets no ownership link from here.
        result.setOwner(newCollection);
        return result;
    }

    /**
     * Collection element download operation bucket
     *
     * @param collectionElement
     *            The owner collection element
     * @param collection
     *            The owner collection
     * @return CollectionElementsDownloadOperationBucket
     */
    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement,
            FilteredCollection collection) {
        CollectionElementsDownloadOperationBucket result = new CollectionElementsDownloadOperationBucket(collectionElement,
                collection);
        this._applicationGraph.inject(result);
        result.postConstruct();
        // Owned by the collection. The collection element is only a constructor input.
        result.setOwner(collection);
        return result;
    }
}
