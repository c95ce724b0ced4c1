/*
 * Stores one entry of a collection as an ORMLite row: a parent Collection, a content element
 * recorded by identifier and type, a chunk id and index, a sort value, a card template and a
 * serialized scroll position. Foreign references read from a row hold only an id until they are
 * first accessed. Each such reference is loaded once, guarded by an AtomicBoolean flag and the
 * referenced table's DATABASE_LOCK. A read-write lock guards the mutable fields, and setters clear
 * _persisted so that the next persist writes the row. postConstruct must run after injection,
 * since it creates the change signal that setReady and setScrollPosition dispatch on.
 */
package com.cytaza.android2.model.joins;

import static com.cytaza.android2.debug.log.DpsLogCategory.DATABASE;
import static com.cytaza.android2.debug.log.DpsLogCategory.MODEL;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.collectionview.controller.NavigationController;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.Card;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.ScrollPosition;
import com.cytaza.android2.model.enums.EntityType;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.OperationOwnerDelegate;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent
{
    /**
     * Static, so static injection sets it once for the whole class, and getDao needs it before the
     * first DAO is created.
     */
    @Inject static PersistenceManager _persistenceManager;

    /**
     * Created by getDao on its first call and then reused by every instance.
     */
    static Dao<CollectionElement, Integer> _dao = null;
    /**
     * Held around every write or delete on this table, in persist and unpersist.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<CollectionElement, Integer> getDao() throws SQLException
    {
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(CollectionElement.class, Integer.class);
        }
        return _dao;
    }

    /**
     * Created in postConstruct and null before that call, so getChangedSignal returns null and the
     * dispatching setters depend on postConstruct having run.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;

    @Inject SignalFactory _signalFactory;
    @Inject BackgroundExecutor _executor;
    @Inject
    EntityFactory _entityFactory;

    /**
     * Assigned by the database when the row is first created.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "sortValue")
    private String _sortValue = null;

    /**
     * Stored as a serialized value, so ScrollPosition objects must be Serializable.
     */
    @DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
    private ScrollPosition _scrollPosition;

    /**
     * Not a column: getUnversionedReference loads it from its own table by
     * _contentElementIdentifier, or postConstruct sets it for a newly built element.
     */
    private UnversionedReference<ContentElement> _unversionedContentElement = null;
    /**
     * Caches the versioned content element, filled by the full constructor or by the first
     * successful getContentElement lookup.
     */
    private ContentElement<?> _versionedContentElement = null;

    /**
     * Only postConstruct sets this, and shouldPostConstruct tells the caller whether that call is
     * still due.
     */
    private boolean _hasPostConstructed = false;
    public boolean shouldPostConstruct() { return !_hasPostConstructed; }

    //Lock objects
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    /**
     * Getters and persist take the read lock, while setters, unpersist and operation registration
     * take the write lock.
     */
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    private Card _card = null;
    /**
     * registerOperation and operationComplete call this delegate under the write lock, while
     * getCurrentStateChangingOperation and validateKey call it without a lock.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * Each flag is set when its foreign reference has been loaded, or at construction when real
     * objects were supplied. Because getAndSet is used, at most one load is attempted, even if
     * that load fails.
     */
    private final AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedCollection = new AtomicBoolean(false);
    private final AtomicBoolean _hasCreatedCard = new AtomicBoolean(false);
    private final AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
    /**
     * True while the row matches the in-memory fields. persist skips the write when it is true,
     * and each setter clears it.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * While true, persist never writes. The full constructor sets it when persisted is false, and
     * unpersist sets it once the row is deleted.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);


    /**
     * Not stored. It changes only through setReady, which dispatches a change only when the value
     * actually changes.
     */
    private boolean _isReady = false;
    /**
     * When set, getContentElement returns this element ahead of any database lookup, and
     * isTopLevelCollection returns false.
     */
    private ContentElement<?> _sideloadedContentElement = null;

    /**
     * Used for rows loaded from the database and by the injection provider. The object starts
     * marked as persisted, so persist does not write it until a setter changes a field.
     */
    CollectionElement()
    {
        _persisted.set(true);
    }

    /**
     * Built from live objects, so both lazy-load flags start set and no query runs. Example:
     * persisted=false sets _unpersisted, so persist never writes the element. persisted=true
     * leaves _persisted false, so the first persist inserts the row. contentElement must not be
     * null, because isSideloaded is called on it.
     */
    public CollectionElement(final Collection collection, final ContentElement<?> contentElement,
                             final int chunkId, final int index, String sortValue, final CardTemplate template, final boolean persisted)
    {
        _collection = collection;
        _versionedContentElement = contentElement;
        _contentElementIdentifier = getIdentifier(contentElement);
        _contentElementType = EntityType.parse(contentElement);
        _chunkId = chunkId;
        _index = index;
        _sortValue = sortValue;
        _cardTemplate = template;
        _hasLoadedCardTemplate.set(true);
        _hasLoadedCollection.set(true);
        _unpersisted.set(!persisted);
        if (contentElement.isSideloaded()) _sideloadedContentElement = contentElement;
    }

    /**
     * Collections are identified by getEntityId, and articles and banners by getId. Any other type
     * gives null, which is then stored as the identifier column.
     */
    private String getIdentifier(final ContentElement contentElement)
    {
        if (contentElement instanceof Article)
        {
            return contentElement.getId();
        }
        else if (contentElement instanceof Collection)
        {
            return contentElement.getEntityId();
        }
        else if (contentElement instanceof Banner)
        {
            return contentElement.getId();
        }

        return null;
    }

    //========== Properties ==========//

    @DatabaseField(columnName = "collectionId", foreign = true, indexName = "contentQueryIndex", uniqueCombo = true)
    private Collection _collection;
    /**
     * The first call replaces the id-only Collection from the row with a full query result. The
     * flag is set before the query, so after a failed load later calls return the id-only object
     * without retrying. Synchronizing on the flag makes concurrent callers wait for that one load.
     */
    public Collection getCollection()
    {
        synchronized (_hasLoadedCollection)
        {
            if (!_hasLoadedCollection.getAndSet(true) && _collection != null)
            {
                synchronized (Collection.DATABASE_LOCK)
                {
                    try
                    {
                        _collection = Collection.getDao().queryForId(_collection.getId());
                    }
                    catch (final SQLException e)
                    {
                        DpsLog.e(DATABASE, e, "Failed to load Collection from Database");
                    }
                }
            }
        }
        _readLock.lock();
        try
        {
            return _collection;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @DatabaseField(columnName = "contentElementId", indexName = "contentQueryIndex")
    private String _contentElementIdentifier;
    @DatabaseField(columnName = "contentElementType")
    private EntityType _contentElementType;

    /**
     * Picks the source in this order: the sideloaded element, then the cached or queried versioned
     * element, then the current value of the unversioned reference. A failed query is logged and
     * returns null, and because the cache stays null the next call queries again.
     */
    public ContentElement<?> getContentElement()
    {
        ContentElement<?> contentElement = null;
        if (_sideloadedContentElement != null)
        {
            contentElement = _sideloadedContentElement;
        }
        else
        {
            _readLock.lock();
            try
            {
                if (isVersioned())
                {
                    contentElement = _versionedContentElement;

                    if (contentElement == null)
                    {
                        // Looks the element up by the stored identifier and the type's string
                        // form, then caches it for later calls.
                        contentElement = ContentElement.queryById(_contentElementIdentifier, _contentElementType.toString());
                        _versionedContentElement = contentElement;
                    }

                }
                else
                {
                    final UnversionedReference<ContentElement> unversionedReference = getUnversionedReference();
                    contentElement = unversionedReference != null ? unversionedReference.getCurrent() : null;
                }
            }
            catch (final SQLException e)
            {
                DpsLog.e(DATABASE, e, "There was a problem getting a ContentElement");
            }
            finally
            {
                _readLock.unlock();
            }
        }
        return contentElement;
    }

    /**
     * collectionId, chunkId and index form a unique combination, so two elements of one collection
     * cannot share a chunk and index. These three plus contentElementId also share the
     * contentQueryIndex index.
     */
    @DatabaseField(columnName = "chunkId", indexName = "contentQueryIndex", uniqueCombo = true)
    private int _chunkId;
    /**
     * Clearing _persisted makes the next persist write the new chunk id, and setIndex does the
     * same for the index.
     */
    public void setChunkId(int id)
    {
        _writeLock.lock();
        try
        {
            _chunkId = id;
            _persisted.set(false);
        }
        finally
        {
            _writeLock.unlock();
        }
    }
    public int getChunkId() { _readLock.lock(); try { return _chunkId; } finally { _readLock.unlock(); } }

    @DatabaseField(columnName = "index", indexName = "contentQueryIndex", uniqueCombo = true)
    private int _index;
    public int getIndex() { _readLock.lock(); try { return _index; } finally { _readLock.unlock(); } }
    public void setIndex(int index) { _writeLock.lock(); try { _index = index; _persisted.set(false); } finally { _writeLock.unlock(); } }

    /**
     * Reads _collection directly without the lock, so it never triggers the lazy load. An id-only
     * Collection still counts as a parent.
     */
    public boolean isTopLevelCollection()
    {
        return _collection == null && _sideloadedContentElement == null;
    }

    /**
     * VIEW falls through to FILTERED_COLLECTION after logging a warning, so both return false.
     * Every other type, including any not listed, counts as versioned.
     */
    public boolean isVersioned()
    {
        _readLock.lock();
        try
        {
            switch (_contentElementType)
            {
                case VIEW:
                    DpsLog.w(MODEL, "CollectionElement contains an unfiltered collection");
                case FILTERED_COLLECTION:
                    return false;
            }
        }
        finally
        {
            _readLock.unlock();
        }

        return true;
    }

    /**
     * Calls getContentElement, so it may query the database. A null content element counts as
     * viewable, because instanceof is false for null.
     */
    public boolean isViewable()
    {
        return !(getContentElement() instanceof Banner);
    }

    public int getId()
    {
        _readLock.lock();
        try
        {
            return _id;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getSortValue()
    {
        _readLock.lock();
        try
        {
            return _sortValue;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @DatabaseField(columnName = "cardTemplateId", foreign = true)
    private CardTemplate _cardTemplate;
    /**
     * Uses the same load-once pattern as getCollection, under the CardTemplate table's lock.
     */
    public CardTemplate getCardTemplate()
    {
        synchronized (_hasLoadedCardTemplate)
        {
            if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null)
            {
                synchronized (CardTemplate.DATABASE_LOCK)
                {
                    try
                    {
                        _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                    }
                    catch (final SQLException e)
                    {
                        DpsLog.e(DATABASE, e, "Failed to load CardTemplate from Database");
                    }
                }
            }
        }
        _readLock.lock();
        try
        {
            return _cardTemplate;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    //========== Public Methods ==========//

    public boolean isReady() { return _isReady; }

    /**
     * Returns null until postConstruct has created the signal.
     */
    public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal() { return _changedSignal; }

    /**
     * Queries by the content element identifier on the first call and caches the result. A failed
     * query or a missing row leaves the cache null, so the next call queries again.
     */
    public UnversionedReference<ContentElement> getUnversionedReference()
    {
        if (_unversionedContentElement == null)
        {
            try
            {
                synchronized (UnversionedReference.DATABASE_LOCK)
                {
                    _unversionedContentElement = UnversionedReference.getDao().queryForId(_contentElementIdentifier);
                }
            }
            catch (final SQLException e)
            {
                DpsLog.e(DATABASE, e, "Failed to load Unversioned Collection reference form the Database");
            }
        }
        return _unversionedContentElement;
    }

    /**
     * Runs persist on the injected executor and only logs a failure at debug level, so the caller
     * learns nothing of the outcome.
     */
    public void backgroundPersist()
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    persist();
                }
                catch (final SQLException ignored)
                {
                    DpsLog.d(DATABASE, "Fail to persist CollectionElement");
                }
            }
        });
    }

    /**
     * Example: a new position that is not equal but has the same interval index window is stored
     * and marked unpersisted, yet dispatches nothing unless forceSignalDispatch is set. A change
     * from null to a value, or back to null, always dispatches. oldPosition is read under the
     * write lock, so the dispatched change pairs with the value it replaced.
     */
    public void setScrollPosition(final ScrollPosition newPosition, final NavigationController.ScrollDescriptor descriptor, final boolean forceSignalDispatch)
    {
        boolean hasChanged = forceSignalDispatch;
        _writeLock.lock();
        ScrollPosition oldPosition = _scrollPosition;
        try
        {
            if (_scrollPosition != null && newPosition != null)
            {
                if (!_scrollPosition.equals(newPosition))
                {
                    hasChanged |= !_scrollPosition.equalsIntervalIndexWindow(newPosition);
                    _scrollPosition = newPosition;
                    _persisted.set(false);
                }
            }
            else if (_scrollPosition != null || newPosition != null)
            {
                hasChanged = true;
                _scrollPosition = newPosition;
                _persisted.set(false);
            }
        }
        finally
        {
            _writeLock.unlock();
        }
        // Dispatches after the write lock is released, so handlers can call this element's getters
        // or setters.
        if (hasChanged) _changedSignal.dispatch(PropertyChange.createList(this, "scrollPosition", oldPosition, newPosition, descriptor));
    }

    public ScrollPosition getScrollPosition()
    {
        _readLock.lock();
        try
        {
            return _scrollPosition;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public void setReady(final boolean ready)
    {
        List<PropertyChange<CollectionElement>> properties = null;
        // Compares and assigns without a lock. Example: calling setReady(true) twice dispatches a
        // single isReady change, on the first call.
        if (ready != _isReady)
        {
            properties = PropertyChange.createList(this, "isReady", _isReady, ready);
            _isReady = ready;
        }
        if (properties != null && !properties.isEmpty())
        {
            _changedSignal.dispatch(properties);
        }
    }

    /**
     * Responsible for determining whether or not the content on this card can be updated.
     * Versioned content can never be updated; otherwise the unversioned reference decides.
     *
     * @return True if there is an update available for this card and it can be updated, else false.
     */
    public boolean canUpdate()
    {
        return (isVersioned()) ? false : getUnversionedReference().canUpdate();
    }

    //========== Override Methods ==========//

    @Override
    public void postConstruct()
    {
        // The signal is created here rather than in a constructor because _signalFactory is set
        // only by injection, after construction. Elements loaded from rows have a null
        // _versionedContentElement, so they skip this step and get the unversioned reference
        // lazily instead.
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();

        if (_versionedContentElement == null || isVersioned()) return;
        // For a newly built unversioned element, gets or creates the unversioned reference keyed
        // by the content element's entity id.
        _unversionedContentElement = _entityFactory.getOrCreateUnversionedReference(_versionedContentElement.getEntityId(), _versionedContentElement);
    }

    //========== Persistent Methods ==========//

    public void persist() throws SQLException
    {
        // Returns without writing when the row is already up to date or the element is marked
        // unpersisted. getAndSet lets only one of several concurrent callers write, and the read
        // lock keeps setters from changing fields during the write.
        _readLock.lock();
        try
        {
            if (_persisted.getAndSet(true) || _unpersisted.get()) return;

            synchronized (DATABASE_LOCK)
            {
                getDao().createOrUpdate(this);
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void unpersist() throws SQLException
    {
        // The write lock waits for any running persist. Setting _unpersisted before the delete
        // makes later persist calls return without writing, and repeated unpersist calls do
        // nothing.
        _writeLock.lock();
        try
        {
            if (_unpersisted.getAndSet(true)) return;
            synchronized (DATABASE_LOCK)
            {
                getDao().delete(this);
            }
            _persisted.set(true);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    //========== OperationOwner Methods ==========//

    public Operation<?> getCurrentStateChangingOperation()
    {
        // Delegates without taking the lock, unlike registerOperation and operationComplete.
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }
    public void registerOperation(final Operation<?> operation)
    {
        // Holding the write lock means registration never overlaps with persist or any locked
        // getter.
        _writeLock.lock();
        try
        {
            _operationOwnerDelegate.registerOperation(operation);
        }
        finally
        {
            _writeLock.unlock();
        }
    }
    public void operationComplete(final Operation<?> operation)
    {
        _writeLock.lock();
        try
        {
            _operationOwnerDelegate.operationComplete(operation);
        }
        finally
        {
            _writeLock.unlock();
        }
    }
    public boolean validateKey(final ModificationKey key)
    {
        return _operationOwnerDelegate.validateKey(key);
    }

}
