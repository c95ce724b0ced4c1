/*
 * Holds one contiguous range of a collection's elements, stored as a database row through ORMLite
 * and extended by fetching neighbouring pages over HTTP. New pages come from the two-argument
 * constructor; rows loaded by the ORM use the no-argument one, after which postConstruct recovers
 * the chunk list. init and loadMore feed consumeDescriptor, which creates collection elements,
 * persists them in batches, updates the page links, asks the chunk list to merge overlaps and
 * signals listeners. Element lists load lazily under _elementsLock, while columns use the
 * read-write lock and a dirty flag that persist checks.
 */
package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.LayoutCardTemplate;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.BannerDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.ContentDescriptor;
import com.cytaza.android2.model.vo.ElementsDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationOwnerDelegate;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ExceptionUtils;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class PagedChunk implements Persistent, ISignalingPagedChunk, Iterable<CollectionElement> {

    /**
     * Created on the first getDao call and shared by every chunk; null until then.
     */
    static Dao<PagedChunk, String> _dao = null;

    @Inject
    static ExceptionUtils _exceptionUtils;
    @Inject
    static HttpUtils _httpUtils;
    @Inject
    static SettingsService _settingsService;
    @Inject
    static EntityDeliveryServiceParser _entityParser;
    @Inject
    static SignalFactory _signalFactory;
    @Inject
    static PersistenceManager _persistenceManager;

    @Inject
    BackgroundExecutor _executor;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    EntityFactory _entityFactory;
    @DatabaseField(columnName = "id", generatedId = true)
    protected int _id;
    @DatabaseField(columnName = "nextPage")
    private String _nextPage;
    @DatabaseField(columnName = "prevPage")
    private String _prevPage;
    @DatabaseField(columnName = "pageSize")
    private int _pageSize;
    @DatabaseField(columnName = "totalSize")
    private int _totalSize;

    /**
     * Guards the id and page-link columns, persist and unpersist, and operation registration; the
     * element lists use _elementsLock instead.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();
    /**
     * Serializes loading and rewriting of _elements and _viewableElements, so a lazy database load
     * is not run by two threads at once.
     */
    protected final Object _elementsLock = new Object();
    private boolean _hasPostConstructed = false;

    /**
     * Inverted dirty flag: true means the row matches the database, and persist writes only when
     * it flips from false. The setters and both init overloads clear it.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * Once set, persist never writes this chunk. unpersist sets it after deleting the row, and the
     * two-argument constructor sets it when persistence is declined.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    private final AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
    private boolean _isComplete = false;
    private final LinkedList<CollectionElement> _elements = new LinkedList<CollectionElement>();
    /**
     * Starts false only for chunks built by the no-argument constructor, so their first
     * getElements call queries the database; chunks from the two-argument constructor start true
     * with an empty list.
     */
    private final AtomicBoolean _hasLoadedElements = new AtomicBoolean(false);

    /**
     * Built in the field initializer, so the static signal factory must be injected before any
     * chunk is constructed.
     */
    private final SignalFactory.SignalImpl<List<CollectionElement>> _pageAddedSignal = _signalFactory.createSignal();

    private final LinkedList<CollectionElement> _viewableElements = new LinkedList<CollectionElement>();
    /**
     * Filled lazily on first access and rebuilt by updateViewableElementsList after each consumed
     * page.
     */
    private AtomicBoolean _hasLoadedViewableElements = new AtomicBoolean(false);
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
    /**
     * Stored as the collectionId foreign column and used both to recover the chunk list and to
     * filter element queries.
     */
    @DatabaseField(columnName = "collectionId", foreign = true)
    private Collection _collection;

    /**
     * Not a database column; it is set by the two-argument constructor or recovered from the
     * collection in postConstruct, and consumeDescriptor's merge step needs it.
     */
    private IChunkList _chunks;

    /**
     * Shared by all chunks, so DAO writes and deletes for this table never run concurrently.
     */
    public final static Object DATABASE_LOCK = new Object();

    /**
     * Used when the ORM rebuilds a chunk from a row, so the chunk starts clean and its elements
     * are left to be queried on demand.
     */
    public PagedChunk() {
        _persisted.set(true);
    }

    // -------------------------------------------------------------------------
    // ----------------------- Constructors / Life Cycle -----------------------
    // -------------------------------------------------------------------------

    /**
     * Constructs the PagedChunk object.
     *
     * @param chunks               parent containing the chunk
     * @param persistAfterCreation if false, the chunk is marked as unpersisted and never written to the database.
     */
    public PagedChunk(CollectionChunks chunks, boolean persistAfterCreation) {
        _haveLoadedCurrentStateChangingOperation.set(true);
        _chunks = chunks;
        _collection = chunks.getCollection();
        // Declining persistence makes every later persist a no-op that still marks the chunk
        // clean.
        _unpersisted.set(!persistAfterCreation);
        _hasLoadedElements.set(true);
    }

    // -------------------------------------------------------------------------
    // -------------------------- Initialization -------------------------------
    // -------------------------------------------------------------------------

    @SuppressWarnings("unused")
    public static Dao<PagedChunk, String> getDao() throws SQLException {
        // Lazy creation needs the static persistence manager to be injected already.
        if (_dao == null)
            _dao = _persistenceManager.createDao(PagedChunk.class);
        return _dao;
    }

    public void init(ElementsDescriptor elementsDesc) {
        // Elements are consumed before the sizes are set. consumeDescriptor may persist the chunk,
        // so clearing _persisted afterwards ensures the new sizes are written on the next persist.
        consumeDescriptor(elementsDesc, LoadMoreOption.INIT);
        if (elementsDesc.totalNumberOfItems != null) {
            _totalSize = elementsDesc.totalNumberOfItems;
        } else {
            _totalSize = Integer.MAX_VALUE;
        }
        // Counts every descriptor in the page, including ones consumeDescriptor dropped; for
        // example, 20 descriptors with 2 dropped still give a page size of 20.
        _pageSize = elementsDesc.elements.size();
        _persisted.set(false);
    }

    /**
     * Replaces the elements directly without creating collection elements, persisting or
     * signalling; 5 elements give a total size and a page size of 5.
     */
    public void init(List<CollectionElement> elements) {
        synchronized (_elementsLock) {
            // Setting the flag here stops a later getElements call from replacing the given list
            // with a database query.
            _hasLoadedElements.set(true);
            _elements.clear();
            _elements.addAll(elements);
        }
        _totalSize = _elements.size();
        _pageSize = _totalSize;
        _persisted.set(false);
    }

    @Override
    public int getId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public String getPrevPage() {
        _readLock.lock();
        try {
            return _prevPage;
        } finally {
            _readLock.unlock();
        }
    }

    public void setPrevPage(String prevPage) {
        _writeLock.lock();
        try {
            _prevPage = prevPage;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    public String getNextPage() {
        _readLock.lock();
        try {
            return _nextPage;
        } finally {
            _readLock.unlock();
        }
    }

    public void setNextPage(String nextPage) {
        _writeLock.lock();
        try {
            _nextPage = nextPage;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void postConstruct() {
        // Runs once, after which shouldPostConstruct returns false; it recovers the chunk list,
        // which has no column, from the loaded collection and leaves a list that is already set
        // alone.
        _hasPostConstructed = true;
        if (_chunks == null && _collection != null) {
            _chunks = _collection.getChunks();
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    public void persist() throws SQLException {
        // The read lock keeps the setters from changing columns while the row is written;
        // getAndSet lets only one caller write per change.
        _readLock.lock();
        try {
            if (!_persisted.getAndSet(true)) {
                // An unpersisted chunk is marked clean without touching the database.
                if (!_unpersisted.get()) {
                    synchronized (DATABASE_LOCK) {
                        try {
                            getDao().createOrUpdate(this);
                        } catch (SQLException e) {
                            // Restoring the dirty flag lets the next persist retry the write.
                            _persisted.set(false);
                            throw e;
                        }
                    }
                }
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void unpersist() throws SQLException {
        // The write lock excludes persist and the setters during the delete, and getAndSet limits
        // the delete to the first call.
        _writeLock.lock();
        try {
            if (!_unpersisted.getAndSet(true)) {
                synchronized (DATABASE_LOCK) {
                    getDao().delete(this);
                }
                // Marking the chunk clean keeps a later persist from treating the deleted chunk as
                // dirty.
                _persisted.set(true);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    // -------------------------------------------------------------------------
    // ---------------------- ICollectionChunk Implementation ------------------
    // -------------------------------------------------------------------------

    @Override
    public LinkedList<CollectionElement> getElements() {
        // Loads from the database until one load succeeds, ordered by index. On SQLException the
        // flag is cleared, so the next access retries. Lock order is _elementsLock,
        // then CollectionElement.DATABASE_LOCK.
        synchronized (_elementsLock) {

            // This is the only place _elements is filled from the database; later changes come
            // from init and consumeDescriptor, never from querying again.
            if (!_hasLoadedElements.getAndSet(true)) {
                synchronized (CollectionElement.DATABASE_LOCK) {
                    try {
                        final List<CollectionElement> elements = CollectionElement.getDao()
                                .queryBuilder()
                                .orderBy( "index", true )
                                .where()
                                .eq( "collectionId", _collection )
                                .and()
                                .eq( "chunkId", _id )
                                .query();

                        _elements.clear();
                        _elements.addAll(elements);
                    } catch (SQLException e) {
                        _hasLoadedElements.set(false);
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionElements for Collection: " + _collection);
                    }

                }
            }
        }
        return (_elements);
    }

    @Override
    public List<CollectionElement> getElementsClone() {
        // Copies while holding _elementsLock, so the caller gets a snapshot that later page loads
        // do not change.
        synchronized (_elementsLock) {
            final LinkedList<CollectionElement> elements = getElements();
            return (new ArrayList<CollectionElement>(elements));
        }
    }

    @Override
    public LinkedList<CollectionElement> getViewableElements() {
        synchronized (_elementsLock) {
            // Filtered only once here; after that, only updateViewableElementsList rebuilds the
            // list.
            if (!_hasLoadedViewableElements.getAndSet(true)) {
                updateViewableElementsList();
            }
        }
        return (_viewableElements);
    }

    /**
     * Rebuilds the viewable list in element order, keeping only elements whose isViewable is true;
     * calling getElements may trigger the lazy database load.
     */
    void updateViewableElementsList(){
        synchronized (_elementsLock) {
            _viewableElements.clear();
            for (CollectionElement ce : getElements()) {
                if (ce.isViewable()) {
                    _viewableElements.add(ce);
                }
            }
        }
    }

    @Override
    public int currentSize() {
        return getElements().size();
    }

    @Override
    public int currentViewableSize() {
        return getViewableElements().size();
    }

    @Override
    public int totalSize() {
        // Returns the stored value, which is Integer.MAX_VALUE when the page descriptor gave no
        // total.
        return _totalSize;
    }

    @Override
    public int pageSize() {
        return _pageSize;
    }

    @Override
    public boolean isEmpty() {
        return getElements().isEmpty();
    }

    @Override
    public CollectionElement getViewableElement(int index) {
        return getViewableElements().get(index);
    }

    @Override
    public Signal<List<CollectionElement>> getPageAddedSignal() {
        return _pageAddedSignal;
    }

    @Override
    public Iterator<CollectionElement> iterator() {
        return getElements().iterator();
    }

    @Override
    public boolean isComplete() {
        // Caches a true result, so once both links have been null, later link changes no longer
        // affect it; with prev null and next set, the result is false and is checked again on the
        // next call.
        if (!_isComplete) {
            _isComplete = (getPrevPage() == null && getNextPage() == null);
        }
        return _isComplete;
    }

    @Override
    public void loadMore(ModificationKey key, LoadMoreOption option) throws DistributionException {
        // Paging is allowed only with a key that the operation delegate accepts.
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        // Picks the next link for NEXT and the previous link for any other option; a null link
        // means nothing is fetched and the call simply returns.
        String loadMore = option == ISignalingPagedChunk.LoadMoreOption.NEXT ? getNextPage() : getPrevPage();
        if (loadMore != null) {
            Request request = null;
            try {
                final Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
                // The settings service turns the stored link into a full delivery URL.
                request = requestBuilder.url(_settingsService.createDeliveryUrl(loadMore)).build();

                final Response response = _httpUtils.getHttpClient().newCall(request).execute();
                try {
                    if (response.isSuccessful()) {
                        final ElementsDescriptor elementsDesc = _entityParser.parseElements(response.body().byteStream());
                        // Consuming with the same option prepends the new elements for PREV and
                        // appends them for NEXT.
                        consumeDescriptor(elementsDesc, option);
                    } else {
                        throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                                "There was a problem requesting a page from a paged collection",
                                null,
                                request.url(),
                                response.code());
                    }
                } finally {
                    // Closing the body in finally releases it on success and on the error path
                    // alike.
                    response.body().close();
                }
            } catch (IOException e) {
                // Network failures are converted into a DistributionException by the shared
                // helper.
                throw _exceptionUtils.convertIOException(e);
            } catch (EntityDeliveryServiceParserException e) {
                // Parse failures have no HTTP status, so -1 is passed as the code.
                throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
                        "EntityDeliveryServiceParserException when parsing a page from a paged collection",
                        e,
                        request.url(),
                        -1);
            }
        }
    }

    /**
     * Fetches and parses one elements page for any path without touching a chunk; 404 maps to
     * NOT_FOUND and other failed statuses to BAD_RESPONSE, each with a new IOException as its
     * cause.
     */
    public static ElementsDescriptor loadAt(String elementPath) throws Throwable {
        URL url = null;
        Request request = null;
        try {
            final Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
            request = requestBuilder.url(_settingsService.createDeliveryUrl(elementPath)).build();
            final Response response = _httpUtils.getHttpClient().newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    return _entityParser.parseElements(response.body().byteStream());
                } else {
                    if (response.code() == 404) {
                        throw new DistributionException(ViewerExceptionCode.NOT_FOUND,
                                "Http request failed",
                                new IOException(),
                                (request != null ? request.url(): url),
                                response.code());
                    } else {
                        throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                                "Http request failed",
                                new IOException(),
                                (request != null ? request.url(): url),
                                response.code());
                    }
                }
            } finally {
                response.body().close();
            }
        } catch (IOException e) {
            throw _exceptionUtils.convertIOException(e);
        } catch (EntityDeliveryServiceParserException e) {
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
                    "EntityDeliveryServiceParserException when parsing a page from a paged collection",
                    e,
                    request.url(),
                    -1);
        }
    }

    // -------------------------------------------------------------------------
    // --------------------------- Implementation ------------------------------
    // -------------------------------------------------------------------------

    private void consumeDescriptor(ElementsDescriptor elementsDesc, LoadMoreOption option) {
        // Only article, collection and banner descriptors that carry a cardTemplate link become
        // elements; any other descriptor is dropped.
        final LinkedList<CollectionElement> collectionElementsAdded = new LinkedList<CollectionElement>();
        final List<ContentElement> contentElementsAdded = new ArrayList<>();
        // Maps each content element back to its descriptor for the sort value and template lookup;
        // if two descriptors yield the same element, the later descriptor wins.
        final Map<ContentElement, ContentDescriptor> elementsAddedMap = new HashMap<ContentElement, ContentDescriptor>();
        ContentElement<?> elementToAdd;
        for (ContentDescriptor descriptor : elementsDesc.elements) {
            elementToAdd = null;
            if (descriptor instanceof ArticleDescriptor) {
                elementToAdd = _entityFactory.getOrCreateArticle((ArticleDescriptor) descriptor);
            } else if (descriptor instanceof CollectionDescriptor) {
                elementToAdd = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) descriptor);
            } else if (descriptor instanceof BannerDescriptor) {
                elementToAdd = _entityFactory.getOrCreateBanner((BannerDescriptor) descriptor);
            }
            if (elementToAdd != null && descriptor.links.get("cardTemplate") != null) {
                contentElementsAdded.add(elementToAdd);
                elementsAddedMap.put(elementToAdd, descriptor);
            }
        }
        // A page with no usable elements leaves the list, the links, the database and the signal
        // untouched.
        if (!contentElementsAdded.isEmpty()) {
            int startIndex = 0;
            // For PREV, the new elements go first: with existing indexes 0 to 9 and 3 new
            // elements, the existing ones shift to 3 to 12 and the new ones take 0 to 2. For NEXT
            // or INIT with 10 existing, the new ones take 10 to 12.
            if (LoadMoreOption.PREV == option) {
                //shift indexes of collectionElements
                int increment = contentElementsAdded.size();

                for (Iterator<CollectionElement> i = getElements().iterator(); i.hasNext();) {
                    CollectionElement element = i.next();
                    int index = element.getIndex();
                    element.setIndex(index + increment);
                }


                //persist all as indexing updated
                _databaseUtils.persistCollectionElementsInBatch(
                        getElements()
                );
            } else {
                // getElements may load from the database here, so startIndex also counts elements
                // that are only stored.
                startIndex = getElements().size();
            }

            //use hashmap to look up card templates by name
            Map<String, CardTemplate> cardMap = new HashMap<>();
            // Needs the collection and its layout to be present; if two templates share a name,
            // the last one is kept.
            for (LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates()) {
                CardTemplate template = layoutTemplate.getCardTemplate();
                cardMap.put(template.getName(), template);
            }

            //create a collection element for each added content element
            for(ContentElement element : contentElementsAdded) {

                ContentDescriptor descriptor = elementsAddedMap.get(element);
                LinkDescriptor cardLink = descriptor.links.get("cardTemplate");
                CardTemplate cardTemplate = null;

                // A missing entityName or an unknown name yields a null template, which is passed
                // on unchanged.
                cardTemplate = cardMap.get(cardLink.otherData.get("entityName"));

                // Each element records this chunk's _id and its index, and inserting it at that
                // same position keeps _elements in index order.
                final CollectionElement collectionElement = _entityFactory.createCollectionElement(_collection, element, _id, startIndex, descriptor.sortValue, cardTemplate);
                getElements().add(startIndex, collectionElement);
                startIndex++; //increment start index
                collectionElementsAdded.add(collectionElement);
            }

            //Bulk add all items
            _databaseUtils.persistContentElementsInBatch(contentElementsAdded);
            // Content elements are written before the collection elements that refer to them.
            _databaseUtils.persistCollectionElementsInBatch(collectionElementsAdded);

            // INIT updates both links; a link missing from the page sets the field to null, which
            // can make isComplete true.
            if (LoadMoreOption.NEXT == option || LoadMoreOption.INIT == option) {
                LinkDescriptor next = elementsDesc.links.get("next");
                setNextPage(next != null ? next.href : null);
            }
            if (LoadMoreOption.PREV == option || LoadMoreOption.INIT == option) {
                LinkDescriptor prev = elementsDesc.links.get("prev");
                setPrevPage(prev != null ? prev.href : null);
            }

            // The merge sees the updated links and needs _chunks to be set by the constructor or
            // by postConstruct.
            _chunks.mergeChunkIfOverlapped(this, option);

            // persist this chunk
            try {
                // A failed chunk write is only logged, so the page still counts as loaded in
                // memory.
                persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, "persist chunk failed");
            }

            if (collectionElementsAdded.size() > 0) {
                // Listeners receive only the new collection elements, after the viewable list
                // already includes them.
                updateViewableElementsList();
                _pageAddedSignal.dispatch(collectionElementsAdded);
            }
        }
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> newOperation) {
        // Registration and completion take the write lock, while the current-operation lookup and
        // the key check call the delegate without it.
        _writeLock.lock();
        try {
            _operationOwnerDelegate.registerOperation(newOperation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.operationComplete(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }
}
