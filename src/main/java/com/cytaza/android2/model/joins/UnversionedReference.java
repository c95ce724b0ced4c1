/*
 * Stores, as one database row per entity id, a reference to two versions of an entity: the one in
 * use (current) and the newest known (latest), plus flags that ask for an automatic update.
 * Readers and writers share one read-write lock, and a version loaded from a row is reloaded from
 * the database on first access. Each change clears the persisted flag, dispatches a PropertyChange
 * list on the changed signal and queues backgroundPersist on the injected executor. postConstruct
 * must run after injection, because it creates the signal every mutator dispatches on and puts the
 * object into the DAO's object cache.
 */
package com.cytaza.android2.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.OperationOwnerDelegate;
import com.cytaza.android2.operation.update.EntityUpdateCheckOperation;
import com.cytaza.android2.persistence.ModelObjectCache;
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
public class UnversionedReference<T extends Entity> implements OperationOwner, Persistent {
        
    /**
     * Created by the first getDao call and then shared by every instance; rows are keyed by the
     * entity id string.
     */
    static Dao<UnversionedReference, String> _dao = null;
    
    /**
     * The entity id is also the primary key, so createOrUpdate in persist overwrites the existing
     * row for the same entity.
     */
    @DatabaseField(columnName = "entityId", id = true)
    protected String _id;
    
    /**
     * Stored as a foreign reference, so a row read from the database fills in only the referenced
     * entity's id; getCurrent and getLatest replace that placeholder on first use.
     */
    @DatabaseField(columnName = "currentVersion", foreign = true)
    private T _currentVersion;
    
    @DatabaseField(columnName = "latestVersion", foreign = true)
    private T _latestVersion;
    
    @DatabaseField(columnName = "tryAutoUpdate")
    private boolean _tryAutoUpdate;
    
    @DatabaseField(columnName = "forceAutoUpdate")
    private boolean _forceAutoUpdate = false;
    
    @Inject static PersistenceManager _persistenceManager;
    @Inject SignalFactory _signalFactory;
    @Inject BackgroundExecutor _executor;
    @Inject OperationFactory _operationFactory;
    
    public static final Object DATABASE_LOCK = new Object();
    
    /**
     * Created in postConstruct rather than in a constructor, so any method that dispatches on it
     * needs postConstruct to have run first.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;
    
    /**
     * Holds -1 until setVisibilityExpireTimestamp is called. It is not a database field, so it
     * does not survive a reload from the row.
     */
    private long _visibilityExpireTimestamp = -1;
    
    private boolean _hasPostConstructed = false;
    
    /**
     * The write lock is reentrant and its holder may also take the read lock, which lets update
     * and setLatest call getCurrent and getLatest while they hold it.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Each flag stays false until its version has been reloaded. The full constructor sets both to
     * true because the versions it receives are already complete objects.
     */
    private final AtomicBoolean _hasLoadedCurrent = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedLatest = new AtomicBoolean(false);
    /**
     * False means the in-memory state differs from the stored row. persist writes only when this
     * flag flips from false to true while _unpersisted is false.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Needs the static injection of _persistenceManager to have happened before the first call.
     */
    public static Dao<UnversionedReference, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(UnversionedReference.class);
}

        return _dao;
}

    /**
     * Used when an object is built from a stored row: it starts out marked persisted, and both
     * load flags stay false so the foreign versions are fetched lazily.
     */
    UnversionedReference() {
        _persisted.set(true);
}

    /**
     * Both versions point at the same object, so canUpdate is false until setLatest supplies a
     * different one. _persisted stays false, so the first persist writes the row.
     */
    public UnversionedReference(String entityId, T currentVersion) {
        _id = entityId;
        _currentVersion = currentVersion;
        _latestVersion = _currentVersion;
        _tryAutoUpdate = false;
        _forceAutoUpdate = false;
        _hasLoadedCurrent.set(true);
        _hasLoadedLatest.set(true);
}

    public String getEntityId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
}
    }

    public T getCurrent() {
        synchronized (_hasLoadedCurrent) {
            // getAndSet inside the monitor lets only the first caller reload. If the query fails
            // the flag is still true, so the id-only placeholder is kept and later calls do not
            // query again.
            if (!_hasLoadedCurrent.getAndSet(true)) {
                if (_currentVersion != null) {
                    try {
                        // Replaces the placeholder with the full entity, looked up by its id and
                        // type.
                        _currentVersion = (T)Entity.queryForId(_currentVersion.getId(), _currentVersion.getType());
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the current version from Database");
                    }
                }
            }
        }
        
        _readLock.lock();
        try {
            return _currentVersion;
        } finally {
            _readLock.unlock();
        }
    }

    public T getLatest() {
        synchronized (_hasLoadedLatest) {
            // Same one-time lazy reload as getCurrent, but for the latest version under its own
            // monitor.
            if (!_hasLoadedLatest.getAndSet(true)) {
                if (_latestVersion != null) {
                    try {
                        _latestVersion = (T)Entity.queryForId(_latestVersion.getId(), _latestVersion.getType());
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the latest version from Database");
                    }
                }
            }
        }
        
        _readLock.lock();
        try {
            return _latestVersion;
        } finally {
            _readLock.unlock();
        }        
}
    
    public boolean shouldTryAutoUpdate() {
        _readLock.lock();
        try {
            return _tryAutoUpdate;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean shouldForceAutoUpdate() {
        _readLock.lock();
        try {
            return _forceAutoUpdate;            
        } finally {
            _readLock.unlock();
        }
    }

    public void setForceAutoUpdate(boolean shouldForceAutoUpdate){
        _writeLock.lock();
        _forceAutoUpdate = shouldForceAutoUpdate;
        // Marks the row as stale but does not queue a background persist, so the change is written
        // only by a later persist call.
        _persisted.set(false);
        _writeLock.unlock();
    }
    
    public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal() {
        return _changedSignal;
}

    /**
     * Compares with Entity.equals and requires a non-null current version.
     */
    public boolean canUpdate() {
        return !getCurrent().equals(getLatest());
}

    public long getVisibilityExpireTimestamp() {
        _readLock.lock();
        try {
            return _visibilityExpireTimestamp;
        } finally {
            _readLock.unlock();
        }
    }

    public void update(boolean userAcknowledged) {
        // Without user acknowledgement, a collection whose pin state is set to anything other than
        // NONE stays on its current version.
        if (!userAcknowledged && _currentVersion instanceof Collection && !((FilteredCollection)_currentVersion).isPinStateSet(FilteredCollection.PinState.NONE))
            return;
        
        _writeLock.lock();
        try {
            if (canUpdate()) {
                T oldValue = _currentVersion;
                _currentVersion = _latestVersion;
                _persisted.set(false);
                // The signal fires while the write lock is still held, so any listener that calls
                // a setter on the same thread re-enters the lock.
                _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldValue, _currentVersion));
                backgroundPersist();
            }
        } finally {
            _writeLock.unlock();
        }
}

    public void setLatest(T latest) {
        _writeLock.lock();
        try {
            // A new value counts as a change when it is not equal to the stored latest, or when
            // its self href differs, with two null hrefs treated as equal. For example, an equal
            // entity whose href went from null to a value still counts as a change.
            if (!latest.equals(getLatest()) || !(latest.getSelfHref() == null ? getLatest().getSelfHref() == null : latest.getSelfHref().equals(getLatest().getSelfHref()))) {
                T oldValue = getLatest();
                _latestVersion = latest;
                _persisted.set(false);
                // Example: the current version is a shell and the new latest is a full resource.
                // The current version moves straight to latest and the auto-update flags are
                // cleared, and no latestVersion event is sent.
                if ((getLatest().isShell() == false) && (getCurrent().isShell() == true)) {
                    //the current version is a shell while the latest is a full resource, so update the current now.
                    T oldCurrent = _currentVersion;
                    _currentVersion = _latestVersion;
                    updateCompleted();
                    _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldCurrent, _currentVersion));
                }
                else if (_tryAutoUpdate || _forceAutoUpdate){
                    // If there is an autoupdate of the entity then change the update flags back to false.
                    updateCompleted();
                    // updateCompleted clears both flags before update(false) swaps the versions,
                    // so the pin-state rule in update still applies, and the flags stay cleared
                    // even if update returns early.
                    update(false);
                } else {
                    // Without auto-update, only the latestVersion change is announced, and the
                    // current version waits for an explicit update call.
                    _changedSignal.dispatch(PropertyChange.createList(this, "latestVersion", oldValue, _latestVersion));
                }
                // Runs after every branch, so the new latest reaches the row even when
                // update(false) returned without changes.
                backgroundPersist();
            }
        } finally {
            _writeLock.unlock();
        }
}

    /**
     * Does not clear _persisted, because the timestamp is not a stored column.
     */
    public void setVisibilityExpireTimestamp(long expireTimestamp) {
        _writeLock.lock();
        _visibilityExpireTimestamp = expireTimestamp;
        _writeLock.unlock();
}

    public EntityUpdateCheckOperation checkForUpdate() {
    	return checkForUpdate(false, false);
}
    
    public EntityUpdateCheckOperation checkForUpdate(boolean isTopLevelCollection, boolean forceVisibilityCheck) {
        // Holding this monitor means no other caller can create a check at the same time, and a
        // caller that finds an EntityUpdateCheckOperation as the current operation returns it
        // instead of starting another.
        synchronized(_updateCheckLock) {
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof EntityUpdateCheckOperation)
                return (EntityUpdateCheckOperation)op;
            
            // The kind of check follows the runtime type of the current version. Publications and
            // filtered collections get their own operations, and the two flags are passed only for
            // collections.
            if (getCurrent() instanceof Publication)
                op = _operationFactory.createPublicationUpdateCheckOperation((UnversionedReference<Publication>)this);
            else if (getCurrent() instanceof FilteredCollection)
            	op = _operationFactory.createCollectionUpdateCheckOperation((UnversionedReference<FilteredCollection>)this, isTopLevelCollection, forceVisibilityCheck);
            else
                op = _operationFactory.createEntityUpdateCheckOperation(this);

            try {
                // A DoubleStartException is only logged, and the operation is still returned to
                // the caller.
                op.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }
            
            return (EntityUpdateCheckOperation)op;
        }
}
    
    /**
     * Each flag that was set is cleared, announced as a change from true to false and marked
     * stale; a flag that was already false produces no event. Nothing is persisted here.
     */
    public void updateCompleted(){
        _writeLock.lock();
        try {
            //reset the tryAutoUpdate flag
            if (_tryAutoUpdate){
                _tryAutoUpdate = false;
                _changedSignal.dispatch(PropertyChange.createList(this, "tryAutoUpdate", true, _tryAutoUpdate));
                _persisted.set(false);
            }
            
            //reset the forceAutoUpdate as we have updated
            if (_forceAutoUpdate){
                _forceAutoUpdate = false;
                _changedSignal.dispatch(PropertyChange.createList(this, "forceAutoUpdate", true, _forceAutoUpdate));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
}

    @Override
    public void postConstruct() {
        // Set before anything else, so shouldPostConstruct reports false from here on.
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();

        try {
            // silentPut stores this instance under its entity id in the DAO's cache, so later
            // lookups of that id return this object. A cache failure is only logged, and the
            // object is still persisted in the background.
            ModelObjectCache objectCache = (ModelObjectCache)getDao().getObjectCache();
            objectCache.silentPut(UnversionedReference.class, getEntityId(), this);

        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an UnversionedReference to the ModelObjectCache");
        }
        backgroundPersist();
        }
    
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet marks the state saved before the write, so a concurrent persist sees true
            // and skips. If createOrUpdate throws, the flag stays true and nothing retries until
            // another change clears it; a true _unpersisted blocks writes entirely.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                // DATABASE_LOCK is one static monitor, so writes from all references run one at a
                // time.
                synchronized (DATABASE_LOCK) {
                    getDao().createOrUpdate(this);
                }
                DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%s persisted.", getClass().getSimpleName(), _id, Integer.toHexString(hashCode()));
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void backgroundPersist() {
        // Several quick changes can queue several runs, but only the run that finds _persisted
        // false does the write.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", UnversionedReference.this);
            }
        }
        });
    }
    /**
     * Holds the operations registered with this owner; the four OperationOwner methods below
     * forward to it.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
    /**
     * Only checkForUpdate synchronizes on this monitor.
     */
    protected final Object _updateCheckLock = new Object();
    
    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
        }
    
    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }
    
    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }
    
    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }
}
