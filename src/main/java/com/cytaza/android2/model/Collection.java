/*
 * Collection is an ORMLite-persisted content element that holds collection settings (open target,
 * reading position, download and horizontal-navigation flags, links), its elements in paged
 * chunks, and a CardMatrix of cards placed by LayoutAlgorithm. An instance is built from a
 * CollectionDescriptor or by the injector, then postConstruct registers it in the object cache,
 * builds its chunks, resolves its layout, builds the matrix and subscribes to chunk signals so new
 * pages become cards. updateWith merges a newer descriptor under the write lock, records each
 * changed property as a PropertyChange and marks the object as not persisted. The refresh and load
 * methods reuse an operation of the same type that is already running, or else start a new one on
 * the executor. Filtered views are cached per visibility hash.
 */
package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.browseview.LayoutAlgorithm;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.collectionview.controller.LoadAtTarget;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.LayoutCardTemplate;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.ElementsDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LayoutDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.collection.CollectionLoadElementsOperation;
import com.cytaza.android2.operation.collection.CollectionLoadMoreElementsOperation;
import com.cytaza.android2.operation.refresh.CollectionRefreshOperation;
import com.cytaza.android2.operation.refresh.EntityRefreshOperation;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.ModificationKey;

import dagger.ObjectGraph;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Collection extends ContentElement<Collection>
{
    /**
     * Returns null for null input. Otherwise the input must contain at least one "::::" separator,
     * or indexing the second segment throws. For example, "X::::abc::::y" splits into ["X", "abc",
     * "y"] and yields "Collection::::abc".
     */
    public static String getCollectionIdFromFilteredCollectionId(String filteredCollectionId)
    {
        String collectionId = null;
        if(filteredCollectionId != null)
        {
            // The second segment of a filtered collection id is the collection's self href
            String[] splitId = filteredCollectionId.split("::::");
            collectionId = splitId[1];
            collectionId = Collection.class.getSimpleName() + "::::" + collectionId;
        }
        return collectionId;
    }

    /**
     * Monitor for Collection database access, handed to the superclass through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    public enum ReadingPosition
    {
        RESET("reset"),
        RETAIN("retain");

        public final String parseValue;

        private ReadingPosition(String parseValue)
        {
            this.parseValue = parseValue;
        }

        /**
         * Linear match on parseValue. A null or unknown value matches nothing, so it is logged at
         * debug level and RETAIN is returned; parse never returns null.
         */
        public static ReadingPosition parse(String value)
        {
            for(ReadingPosition position : ReadingPosition.values())
            {
                if(position.parseValue.equals(value))
                {
                    return position;
                }
            }

            DpsLog.d(DpsLogCategory.PARSING, "Found invalid ReadingPosition value on Collection: %s", value);
            return ReadingPosition.RETAIN;
        }
    }

    public enum OpenTo
    {
        CONTENT_VIEW("contentView"),
        BROWSE_PAGE("browsePage");

        public final String parseValue;

        private OpenTo(String parseValue)
        {
            this.parseValue = parseValue;
        }

        /**
         * Same matching as ReadingPosition.parse, but an unknown or null value is logged as a
         * warning and falls back to BROWSE_PAGE.
         */
        public static OpenTo parse(String value)
        {
            for(OpenTo openTo : OpenTo.values())
            {
                if(openTo.parseValue.equals(value))
                {
                    return openTo;
                }
            }

            DpsLog.w(DpsLogCategory.PARSING, "Found invalid OpenTo value on Collection: %s", value);
            return OpenTo.BROWSE_PAGE;
        }
    }

    /**
     * The DAO is created on the first call from the statically injected PersistenceManager and
     * cached in _dao, so static injection must have run before the first call.
     */
    public static Dao<Collection, String> getDao() throws SQLException
    {
        if(_dao == null)
        {
            _dao = _persistenceManager.createDao(Collection.class, Collection.class.getSimpleName());
        }
        return _dao;
    }
    static Dao<Collection, String> _dao = null;

    /**
     * Used by the injection adapter's get and by ORMLite when it rebuilds rows; fields are filled
     * in afterwards by injection or from database columns.
     */
    public Collection()
    {

    }

    public Collection(CollectionDescriptor desc)
    {
        super(desc);

        _allowDownload = desc.allowDownload;
        _openTo = OpenTo.parse(desc.openTo);
        _readingPosition = ReadingPosition.parse(desc.readingPosition);
        // A missing horizontalNavigation value defaults to enabled, so only an explicit false
        // disables it.
        _isHorizontalNavigationEnabled = desc.horizontalNavigation == null || desc.horizontalNavigation;
        // The layout here comes from the descriptor rather than from a database row that holds
        // only an id, so the flag is set to stop getLayout from re-querying and subscribing.
        _hasLoadedLayout.set(true);
        // Only stored here; the Layout object itself is resolved in postConstruct once the
        // injected factory is available.
        _layoutDescriptor = desc.layout;

        if(desc.elements != null)
        {
            // Kept so postConstruct can turn these elements into the first paged chunk.
            _elementsDescriptor = desc.elements;
        }

        if(desc.links != null)
        {
            Map<String, LinkDescriptor> links = desc.links;

            if(links.containsKey("findElement"))
            {
                _findElementHref = links.get("findElement").href;
            }

            if(links.containsKey("background"))
            {
                _backgroundHref = new DynamicSizedImageHref(links.get("background"));
            }

            if(links.containsKey("layout"))
            {
                _layoutLink = links.get("layout");
            }

            // The browsePage link only fills _latestVersionHref if it is still null after
            // super(desc).
            if(_latestVersionHref == null && desc.links.containsKey("browsePage"))
            {
                _latestVersionHref = desc.links.get("browsePage").href;
            }
        }

        _restrictedContentMetadataMap = desc.restrictedCollectionMap;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();

        // Registers this instance under its id in the DAO's object cache. A failure is only
        // logged, and construction continues.
        try
        {
            ((ModelObjectCache)(getDao().getObjectCache())).silentPut(Collection.class, getId(), this);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }

        // Replaces any existing chunk list with a fresh one owned by this collection.
        _chunks = _entityFactory.createCollectionChunks(this);

        // An inline descriptor that is not a shell wins; otherwise the layout link is converted to
        // a descriptor. If neither applies, _layout stays null, and so will the matrix.
        if(_layout == null)
        {
            if(_layoutDescriptor != null && !_layoutDescriptor.isShell)
            {
                _layout = _entityFactory.getOrCreateLayout(_layoutDescriptor);
            }
            else if(_layoutLink != null)
            {
                _layout = _entityFactory.getOrCreateLayout(_entityParser.linkToLayoutDescriptor(_layoutLink));
            }
        }

        if(_elementsDescriptor != null && _elementsDescriptor.elements != null)
        {
            _chunks.createPagedChunk(_elementsDescriptor);
        }

        // A matrix that is already present, for example one read from its serialized column, is
        // kept rather than rebuilt.
        if(!isShell() && _matrix == null)
        {
            initializeMatrix();
        }

        ISignalingPagedChunk unpagedChunk = getLeadingChunk();
        // The null check on the handler stops a second registration when initializeMatrix has
        // already attached both handlers.
        if(_matrix != null && unpagedChunk != null && _pageAddedSignalHandler == null)
        {
            _pageAddedSignalHandler = new Signal.Handler<List<CollectionElement>>()
            {
                @Override
                public void onDispatch(List<CollectionElement> data)
                {
                    Collection.this.loadCardsIntoMatrix(data);
                }
            };

            // Each page added to the leading chunk has its elements turned into cards and appended
            // to the matrix.
            unpagedChunk.getPageAddedSignal().add(_pageAddedSignalHandler);

            _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
            {
                @Override
                public void onDispatch(PropertyChange<IChunkList> data)
                {
                    Collection.this.loadCardsIntoMatrix(data);
                }
            };

            // When chunks merge, loadCardsIntoMatrix(PropertyChange) moves the matrix and the page
            // handler onto the new leading chunk.
            getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
        }
    }

    @Override
    public String getType()
    {
        return Collection.class.getSimpleName();
    }

    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal)
    {
        // Any other descriptor type skips the whole body and ends in the IllegalArgumentException
        // below.
        if(desc instanceof CollectionDescriptor)
        {
            CollectionDescriptor collectionDescriptor = (CollectionDescriptor)desc;

            _writeLock.lock();
            List<PropertyChange<Collection>> changes = null;
            try
            {
                // The list returned by the superclass holds the inherited property changes; the
                // checks below append to it, so it must be mutable.
                changes = super.updateWith(key, caller, desc, suppressChangeSignal);
                if(collectionDescriptor.openTo != null)
                {
                    OpenTo newValue = OpenTo.parse(collectionDescriptor.openTo);

                    if(newValue != null && !newValue.equals(_openTo))
                    {
                        // Each change is recorded before the field is assigned, so the
                        // PropertyChange carries the old value and the new one.
                        changes.add(new PropertyChange(this, "openTo", _openTo, newValue, caller));
                        _openTo = newValue;
                    }
                }

                // A null descriptor value means the property was absent, so the current value is
                // kept; the same rule applies to each property below.
                if(collectionDescriptor.allowDownload != null)
                {
                    if(_allowDownload != collectionDescriptor.allowDownload)
                    {
                        changes.add(new PropertyChange(this, "allowDownload", _allowDownload, collectionDescriptor.allowDownload, caller));
                        _allowDownload = collectionDescriptor.allowDownload;
                    }
                }

                if(collectionDescriptor.horizontalNavigation != null)
                {
                    boolean newIsHorizontalNavEnabled = collectionDescriptor.horizontalNavigation;
                    if(newIsHorizontalNavEnabled != _isHorizontalNavigationEnabled)
                    {
                        changes.add(new PropertyChange(this, "horizontalNavigation", _isHorizontalNavigationEnabled, newIsHorizontalNavEnabled, caller));
                        _isHorizontalNavigationEnabled = newIsHorizontalNavEnabled;
                    }
                }

                if(collectionDescriptor.readingPosition != null)
                {
                    ReadingPosition newValue = ReadingPosition.parse(collectionDescriptor.readingPosition);

                    if(newValue != null && !newValue.equals(_readingPosition))
                    {
                        changes.add(new PropertyChange(this, "readingPosition", _readingPosition, newValue, caller));
                        _readingPosition = newValue;
                    }
                }

                // New elements only add a paged chunk; no PropertyChange is recorded for them, so
                // on their own they do not mark the object unpersisted.
                if(collectionDescriptor.elements != null)
                {
                    _chunks.createPagedChunk(collectionDescriptor.elements);
                }

                ///TODO When would/should this happen?
                if(collectionDescriptor.links != null)
                {
                    Map<String, LinkDescriptor> links = collectionDescriptor.links;

                    if(links.containsKey("findElement"))
                    {
                        String newValue = links.get("findElement").href;
                        if(!newValue.equals(_findElementHref))
                        {
                            changes.add(new PropertyChange<Collection>(this, "findElementHref", _findElementHref, newValue, caller));
                            _findElementHref = newValue;
                        }
                    }

                    if(links.containsKey("background"))
                    {
                        DynamicSizedImageHref newValue = new DynamicSizedImageHref(links.get("background"));
                        if(!newValue.equals(_backgroundHref))
                        {
                            changes.add(new PropertyChange<Collection>(this, "backgroundHref", _backgroundHref, newValue, caller));
                            _backgroundHref = newValue;
                        }
                    }

                    if(links.containsKey("layout"))
                    {
                        // The layout link is resolved through the parser and factory, and the
                        // result is compared with the current layout by reference.
                        LayoutDescriptor layoutDescriptor = _entityParser.linkToLayoutDescriptor(links.get("layout"));
                        Layout newLayout = _entityFactory.getOrCreateLayout(layoutDescriptor);
                        if(newLayout != _layout)
                        {
                            changes.add(new PropertyChange<Collection>(this, "layoutId", _layout, newLayout, caller));
                            _layout = newLayout;
                        }
                    }
                }

                // Any recorded change marks the object unpersisted. It also builds the matrix if
                // it was missing, for example when a layout has just arrived.
                if(!changes.isEmpty())
                {
                    // The model object has been updated, and is no longer consistent with the version in the persistence
                    _persisted.set(false);

                    if(_matrix == null)
                    {
                        initializeMatrix();
                    }
                }

                // The signal is dispatched while the write lock is still held, and is sent even
                // when the change list is empty.
                if(!suppressChangeSignal)
                {
                    _changedSignal.dispatch(changes);
                }
            }
            finally
            {
                _writeLock.unlock();
            }

            return changes;
        }

        throw new IllegalArgumentException("You must provide an " + CollectionDescriptor.class.getSimpleName() + " to update a " + Collection.class.getSimpleName());
    }

    @Override
    public EntityRefreshOperation refresh()
    {
        EntityRefreshOperation operation = null;

        // Holding _refreshLock makes the check for a running refresh and the start of a new one a
        // single step, so concurrent callers share one refresh operation.
        synchronized(_refreshLock)
        {
            Operation op = getCurrentStateChangingOperation();
            if(op instanceof CollectionRefreshOperation)
            {
                operation = (CollectionRefreshOperation)op;
            }
            else
            {
                op = _operationFactory.createCollectionRefreshOperation(this);
                try
                {
                    // If start throws DoubleStartException, the error is only logged and the
                    // operation is still returned.
                    op.start(_executor);
                }
                catch(Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }

                operation = (EntityRefreshOperation)op;
            }
        }

        return operation;
    }

    public ISignalingPagedChunk getLeadingChunk()
    {
        return getChunks() != null ? getChunks().getLeadingChunk() : null;
    }

    /**
     * Does nothing and leaves _matrix null unless both a leading chunk and a layout exist. The
     * matrix width is the layout's cellsPerRow.
     */
    public void initializeMatrix()
    {
        ISignalingPagedChunk leadingChunk = getLeadingChunk();

        if(leadingChunk != null && getLayout() != null)
        {
            _matrix = new CardMatrix(leadingChunk, getLayout().getCellsPerRow());

            LinkedList<CollectionElement> elements = leadingChunk.getElements();
            if(elements != null)
            {
                // Elements the chunk already holds are turned into cards at once; later pages
                // arrive through the page-added handler.
                loadCardsIntoMatrix(elements);
            }

            // The change is reported with a null old value, because callers reach this point only
            // when no matrix exists or after one has been discarded.
            _changedSignal.dispatch(PropertyChange.createList(this, "cardMatrix", null, _matrix));

            // Shares the once-only handler registration with postConstruct, so whichever runs
            // first attaches the handlers.
            if(_pageAddedSignalHandler == null)
            {
                _pageAddedSignalHandler = new Signal.Handler<List<CollectionElement>>()
                {
                    @Override
                    public void onDispatch(List<CollectionElement> data)
                    {
                        Collection.this.loadCardsIntoMatrix(data);
                    }
                };

                leadingChunk.getPageAddedSignal().add(_pageAddedSignalHandler);

                _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
                {
                    @Override
                    public void onDispatch(PropertyChange<IChunkList> data)
                    {
                        Collection.this.loadCardsIntoMatrix(data);
                    }
                };

                getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
            }
        }
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream stream) throws EntityDeliveryServiceParserException
    {
        return _entityParser.parseCollection(stream);
    }

    /**
     * Unlike refresh, this check-and-start runs without a lock. If the factory returns null, null
     * is returned and nothing is started.
     */
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk unpagedChunk, ISignalingPagedChunk.LoadMoreOption loadMoreOption)
    {
        CollectionLoadMoreElementsOperation operation = null;

        Operation op = getCurrentStateChangingOperation();
        if(op instanceof CollectionLoadMoreElementsOperation)
        {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "getCurrentStateChangingOperation already is CollectionLoadMoreElementsOperation");
            operation = (CollectionLoadMoreElementsOperation)op;
        }
        else
        {
            op = _operationFactory.createCollectionLoadMoreElementsOperation(unpagedChunk, loadMoreOption);
            if(op != null)
            {
                try
                {
                    op.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
            }

            operation = (CollectionLoadMoreElementsOperation)op;
        }

        return operation;
    }

    /**
     * Handles a chunk merge: it acts only when the old chunk is the one the matrix tracks and the
     * new chunk is now the leading chunk. Other merges are ignored. Throws IllegalStateException
     * when the matrix has not been built.
     */
    private void loadCardsIntoMatrix(PropertyChange<IChunkList> change)
    {
        if(_matrix == null)
        {
            throw new IllegalStateException("The CardMatrix does not appear to be initialized! Please ensure initializeMatrix is called before attempting to load new cards.");
        }

        synchronized(_matrix)
        {
            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)change.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk)change.getNewValue();

            if(oldChunk == _matrix.getPagedChunk() && newChunk == getLeadingChunk())
            {
                _matrix.setPagedChunk(newChunk);

                // The page handler is moved so that later pages of the new chunk, and none of the
                // old one, reach the matrix.
                oldChunk.getPageAddedSignal().remove(_pageAddedSignalHandler);
                newChunk.getPageAddedSignal().add(_pageAddedSignalHandler);

                List<CollectionElement> newElements = newChunk.getElements();
                // Only elements beyond the matrix count are loaded. For example, with a count of
                // 20 and a new chunk of 35 elements, subList(20, 35) passes the last 15.
                if(_matrix.getCount() < newElements.size())
                {
                    List<CollectionElement> newElementsList = newElements.subList(_matrix.getCount(), newElements.size());
                    // The nested call locks the same _matrix monitor again, which Java monitors
                    // allow because they are reentrant.
                    loadCardsIntoMatrix(newElementsList);
                }
            }
        }
    }

    private void loadCardsIntoMatrix(Iterable<CollectionElement> elements)
    {
        if(_matrix == null)
        {
            throw new IllegalStateException("The CardMatrix does not appear to be initialized! Please ensure initializeMatrix is called before attempting to load new cards.");
        }

        synchronized(_matrix)
        {
            ISignalingPagedChunk pagedChunk = _matrix.getPagedChunk();

            // Skip loading when the matrix already holds every element of its chunk
            if(pagedChunk == null || _matrix.getCount() != pagedChunk.currentSize())
            {
                List<Card> cardsToLoad = new ArrayList<Card>();

                for(CollectionElement element : elements)
                {
                    // An Article is shown unless it hides itself from the browse page. Any other
                    // element needs a card template that the layout of the element's own
                    // collection contains, or it is logged and left out.
                    boolean isElementIncludedInBrowse = true;

                    ContentElement<?> contentElement = element.getContentElement();
                    Collection collection = element.getCollection();
                    // The layout comes from the element's collection, which need not be this
                    // collection.
                    Layout layout = collection != null ? collection.getLayout() : null;
                    CardTemplate cardTemplate = element.getCardTemplate();

                    if(contentElement instanceof Article)
                    {
                        isElementIncludedInBrowse = !((Article)contentElement).hideFromBrowsePage();
                    }
                    else if(cardTemplate == null || layout == null || !layout.hasTemplate(cardTemplate))
                    {
                        isElementIncludedInBrowse = false;
                        DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Hiding item from BrowseView because of content problems: %s", contentElement);
                    }

                    if(isElementIncludedInBrowse)
                    {
                        Card cardToAdd = new Card(element);
                        cardsToLoad.add(cardToAdd);
                    }
                }

                if(cardsToLoad.size() > 0)
                {
                    // The chosen cards are placed into the matrix together; the third argument is
                    // passed as null.
                    LayoutAlgorithm.apply(_matrix, cardsToLoad, null);

                    // The model object has been updated, and is no longer consistent with the version in the persistence
                    _persisted.set(false);

                    // The persist runs only when at least one card was added, after the object has
                    // been marked unpersisted.
                    backgroundPersist();
                }
            }
        }
    }

    /**
     * Follows the same pattern as loadMoreElements: a running load operation is reused; otherwise
     * a new one from the factory is started, and null is returned if the factory gives none.
     */
    public CollectionLoadElementsOperation loadAtAsync(Collection oldCollection, LoadAtTarget loadAt)
    {
        CollectionLoadElementsOperation operation = null;

        Operation op = getCurrentStateChangingOperation();
        if(op instanceof CollectionLoadElementsOperation)
        {
            DpsLog.d(DpsLogCategory.MODEL, "getCurrentStateChangingOperation already is CollectionLoadElementsOperation");
            operation = (CollectionLoadElementsOperation)op;
        }
        else
        {
            op = _operationFactory.createCollectionLoadElementsOperation(oldCollection, loadAt);
            if(op != null)
            {
                try
                {
                    op.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
            }

            operation = (CollectionLoadElementsOperation)op;
        }

        return operation;
    }

    public void loadAtSync(LoadAtTarget loadAt) throws Throwable
    {
        // These two load types begin from a fresh chunk list, which discards the pages already
        // loaded. Other types load into the existing chunks.
        if(LoadAt.Type.LOAD_VIA_GET_ENTITY == loadAt.type
        || LoadAt.Type.LOAD_VIA_LOCAL_CACHE == loadAt.type
        )
        {
            _chunks = _entityFactory.createCollectionChunks(this);
        }

        // getChunks is called rather than the field, so a missing list is created first.
        getChunks().loadAt(loadAt);
    }

    public void setSideloadedCollectionElements(List<CollectionElement> collectionElements)
    {
        // Any existing chunks are discarded; the given elements become the only paged chunk.
        _chunks = _entityFactory.createCollectionChunks(this);
        _chunks.createPagedChunk(collectionElements);
    }

    public IChunkList getChunks()
    {
        _readLock.lock();
        try
        {
            // Created lazily under the read lock, so callers never see a null list unless the
            // factory returns one.
            if (_chunks == null)
            {
                _chunks = _entityFactory.createCollectionChunks(this);
            }
            return _chunks;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    private CollectionChunks _chunks;

    public CardMatrix getMatrix()
    {
        _readLock.lock();
        try
        {
            return _matrix;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public OpenTo getOpenTo()
    {
        _readLock.lock();
        try
        {
            return _openTo;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public boolean getAllowDownload()
    {
        _readLock.lock();
        try
        {
            // A null value, meaning never set, reads as false.
            return _allowDownload != null && _allowDownload;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public boolean isHorizontalNavigationEnabled()
    {
        _readLock.lock();
        try
        {
            return _isHorizontalNavigationEnabled;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public ReadingPosition getReadingPosition()
    {
        _readLock.lock();
        try
        {
            return _readingPosition;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getFindElementHref()
    {
        _readLock.lock();
        try
        {
            return _findElementHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public DynamicSizedImageHref getDynamicBackgroundHref()
    {
        _readLock.lock();
        try
        {
            return _backgroundHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getBackgroundHref()
    {
        _readLock.lock();
        try
        {
            // Returns the default href of the dynamic image, or null when no background link was
            // given.
            return _backgroundHref == null ? null : _backgroundHref.getDefaultHref();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public Layout getLayout()
    {
        // getAndSet lets only the first call try this, even if that try fails. It applies to
        // instances loaded from the database, whose foreign layout field holds just the id; the
        // full Layout is queried by that id. If _layout is null at the first call, the flag is
        // still consumed.
        if(!_hasLoadedLayout.getAndSet(true) && _layout != null)
        {
            try
            {
                synchronized(Layout.DATABASE_LOCK)
                {
                    _layout = Layout.getDao().queryForId(_layout.getId());
                }

                // Subscribing here lets a change to cellsPerRow, or an invalidation of the layout,
                // rebuild the matrix.
                _layout.getChangedSignal().add(_layoutChangeHandler);
                _layout.getInvalidateSignal().add(_layoutInvalidateHandler);
            }
            catch(SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
            }
        }

        _readLock.lock();
        try
        {
            return _layout;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public boolean isDistilled()
    {
        // Requires a non-shell collection with a matrix and a non-shell layout. The result is true
        // only when every card template of the layout reports itself distilled for the matrix at
        // the current orientation, so a layout with no templates counts as distilled.
        if(!isShell() && _matrix != null && getLayout() != null && !getLayout().isShell())
        {
            for(LayoutCardTemplate templates : getLayout().getCardTemplates())
            {
                if(!templates.getCardTemplate().hasDistilled(_matrix, _deviceUtils.getCurrentOrientation()))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public HashMap<String, String> getRestrictedContentMetadataMap()
    {
        return _restrictedContentMetadataMap;
    }

    @Override
    protected Dao<Collection, String> getInternalDao() throws SQLException
    {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }

    public int incrementViewCount()
    {
        _writeLock.lock();
        int count;
        try
        {
            // Pre-increment under the write lock returns the new value: a count of 0 becomes 1,
            // and 1 is returned.
            count = ++_openCount;
        }
        finally
        {
            _writeLock.unlock();
        }
        return count;
    }

    public boolean hasFilteredCollection(String visibilityHash)
    {
        _readLock.lock();
        try
        {
            // A null hash maps to "NO_HASH", the same key getOrCreateFilteredCollection uses for
            // data without a hash.
            return _filteredCollection.containsKey(visibilityHash == null ? "NO_HASH" : visibilityHash);
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public FilteredCollection getOrCreateFilteredCollection(String id)
    {
        FilteredCollection filteredCollection = null;
        // The read lock is released on both branches. A null id returns null without touching the
        // database.
        _readLock.lock();
        if(id != null)
        {
            FilteredCollectionData filteredCollectionData = null;
            try
            {
                synchronized(FilteredCollectionData.DATABASE_LOCK)
                {
                    try
                    {
                        // If the query fails, data stays null, and the call below falls back to
                        // the "NO_HASH" entry.
                        filteredCollectionData = FilteredCollectionData.getDao().queryForId(id);
                    }
                    catch(SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load FilteredCollectionData from database");
                    }
                }

                filteredCollection = getOrCreateFilteredCollection(filteredCollectionData);
            }
            finally
            {
                _readLock.unlock();
            }
        }
        else
        {
            _readLock.unlock();
        }

        return filteredCollection;
    }

    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc)
    {
        FilteredCollection filteredCollection = null;

        _readLock.lock();
        if(desc != null)
        {
            try
            {
                // The factory supplies the data object for the descriptor; the filtered view is
                // then looked up or cached under its visibility hash.
                FilteredCollectionData data = _entityFactory.getOrCreateFilteredCollectionData(desc);
                filteredCollection = getOrCreateFilteredCollection(data);
            }
            finally
            {
                _readLock.unlock();
            }
        }
        else
        {
            _readLock.unlock();

        }

        return filteredCollection;
    }

    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData data)
    {
        _readLock.lock();
        try
        {
            // The read lock admits many readers at once, so the map's own monitor is what makes
            // the lookup and the put a single step.
            synchronized(_filteredCollection)
            {
                String key = "";
                // The key is the visibility hash, or "NO_HASH" when the data or its hash is null,
                // so there is one FilteredCollection per key, created on first request.
                if(data != null && data.getVisibilityHash() != null)
                {
                    key = data.getVisibilityHash();
                }
                else
                {
                    key = "NO_HASH";
                }


                FilteredCollection fc = _filteredCollection.get(key);
                if(fc == null)
                {
                    fc = _entityFactory.createFilteredCollection(this, data);
                    _filteredCollection.put(key, fc);
                }

                return fc;
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Set by static injection and read by getDao; it is shared across all instances.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * The instance fields below are assigned by the injection adapter's injectMembers, and
     * postConstruct and later methods rely on them.
     */
    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    EntityDeliveryServiceParser _entityParser;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    FileUtils _fileUtils;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    SignalFactory _signalFactory;

    /**
     * A Boolean so that "not provided" (null) can be told apart from false; getAllowDownload reads
     * null as false.
     */
    @DatabaseField(columnName = "allowDownload")
    private Boolean _allowDownload = null;

    /**
     * isHorizontalNavigationEnabled unboxes this field. The descriptor constructor always sets it
     * to a non-null value.
     */
    @DatabaseField(columnName = "horizontalNavigation")
    private Boolean _isHorizontalNavigationEnabled = null;

    /**
     * Serialized into its column, so the matrix is saved and loaded with the row.
     */
    @DatabaseField(columnName = "cardMatrix", dataType = DataType.SERIALIZABLE)
    private CardMatrix _matrix = null;

    @DatabaseField(columnName = "readingPosition")
    private ReadingPosition _readingPosition = null;

    @DatabaseField(columnName = "findElementHref")
    private String _findElementHref = null;

    @DatabaseField(columnName = "backgroundHref", dataType = DataType.SERIALIZABLE)
    private DynamicSizedImageHref _backgroundHref = null;

    /**
     * A foreign column stores only the layout id; getLayout replaces the stub with the full row on
     * first use.
     */
    @DatabaseField(columnName = "layoutId", foreign = true)
    private Layout _layout;

    @DatabaseField(columnName = "openCount")
    private int _openCount = 0;

    @DatabaseField(columnName = "restrictedContentMetadataMap", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> _restrictedContentMetadataMap = null;

    /**
     * Keyed by visibility hash or "NO_HASH". It has no database column, so it starts empty for
     * each instance.
     */
    private Map<String, FilteredCollection> _filteredCollection = new HashMap<String, FilteredCollection>();

    /**
     * False by default, as for rows read from the database, so getLayout loads the layout; the
     * descriptor constructor sets it to true.
     */
    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);

    /**
     * Held in fields so each handler is registered only once and the page handler can be moved
     * between chunks on a merge.
     */
    private Signal.Handler<List<CollectionElement>> _pageAddedSignalHandler = null;

    private Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = null;

    /**
     * This field and the two descriptors below only carry descriptor data from the constructor to
     * postConstruct; they are not persisted.
     */
    private LinkDescriptor _layoutLink = null;

    private ElementsDescriptor _elementsDescriptor = null;

    private LayoutDescriptor _layoutDescriptor = null;

    private Signal.Handler<List<PropertyChange<Layout>>> _layoutChangeHandler = new Signal.Handler<List<PropertyChange<Layout>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Layout>> changes)
        {
            for(PropertyChange<Layout> change : changes)
            {
                // Only a cellsPerRow change rebuilds the matrix, because the matrix width is taken
                // from it; other layout changes leave the matrix as it is.
                if("cellsPerRow".equals(change.getPropertyName()))
                {
                    // Clearing the matrix first lets initializeMatrix build a new one at the new
                    // width. The existing handlers stay registered, so they are not added again.
                    _matrix = null;
                    initializeMatrix();
                }
            }
        }
    };

    private Signal.Handler<Void> _layoutInvalidateHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void data)
        {
            // An invalidated layout always triggers a full rebuild, whatever changed.
            _matrix = null;
            initializeMatrix();
        }
    };

    @DatabaseField(columnName = "openTo")
    private OpenTo _openTo;
}
