package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.OperationOwnerDelegate;
import com.cytaza.android2.operation.refresh.EntityRefreshOperation;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base of the versioned objects the delivery service describes. A row's id is its type, "::::"
 * and its self href, e.g. "Article::::/article/a1"; the self href is read back from the id.
 * <p/>
 * Not abstract: ORMLite builds a bare Entity, holding only the id, for the foreign versions of an
 * UnversionedReference, and getType() then names the real type from the id so the version can be
 * loaded with queryForId. The subclasses override the table methods.
 */
public class Entity<T extends Entity> implements OperationOwner, Persistent {

    static final String ID_SEPARATOR = "::::";

    /**
     * Loads an entity of the named type from the model cache or its table, or returns null.
     */
    public static Entity<?> queryForId(final String id, final String type) throws SQLException {
        switch (type) {
            case "Article":
            case "Banner":
            case "Collection":
            case "FilteredCollection":
                return ContentElement.queryById(id, type);
            case "Publication":
                synchronized (Publication.DATABASE_LOCK) {
                    return Publication.getDao().queryForId(id);
                }
            case "Layout":
                synchronized (Layout.DATABASE_LOCK) {
                    return Layout.getDao().queryForId(id);
                }
            case "CardTemplate":
                synchronized (CardTemplate.DATABASE_LOCK) {
                    return CardTemplate.getDao().queryForId(id);
                }
            case "SharedResource":
                synchronized (SharedResource.DATABASE_LOCK) {
                    return SharedResource.getDao().queryForId(id);
                }
            default:
                DpsLog.w(DpsLogCategory.DATABASE, "No table for entity type %s (%s)", type, id);
                return null;
        }
    }

    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /** False while the object has changes its row does not hold yet. */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final Object _refreshLock = new Object();
    protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;
    protected boolean _hasPostConstructed = false;

    /** A field initialiser, so it also serves subclasses whose postConstruct skips this one. */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    @Inject
    protected OperationFactory _operationFactory;
    @Inject
    protected BackgroundExecutor _executor;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    EntityFactory _entityFactory;

    @DatabaseField(columnName = "id", id = true)
    protected String _id;
    @DatabaseField(columnName = "entityId")
    private String _entityId;
    /** The "urn:" key of the publication's UnversionedReference, or the id of the Publication. */
    @DatabaseField(columnName = "publicationId")
    private String _publicationId;
    @DatabaseField(columnName = "latestVersion")
    protected String _latestVersionHref;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "version")
    private String _version;
    @DatabaseField(columnName = "published", dataType = DataType.DATE_STRING)
    private Date _published;
    @DatabaseField(columnName = "created", dataType = DataType.DATE_STRING)
    private Date _created;
    @DatabaseField(columnName = "modified", dataType = DataType.DATE_STRING)
    private Date _modified;
    @DatabaseField(columnName = "isShell")
    private boolean _isShell;

    /** Sideloaded entities are never written to the database. */
    private boolean _isSideloaded;

    /**
     * Used by ORMLite and by the injector; the columns are filled in afterwards.
     */
    protected Entity() {
    }

    protected Entity(final EntityDescriptor desc) {
        _id = getType() + ID_SEPARATOR + desc.selfHref;
        _entityId = desc.entityId;
        _name = desc.name;
        _version = desc.version;
        _published = desc.published;
        _created = desc.created;
        _modified = desc.modified;
        _publicationId = toPublicationKey(desc.publicationId);
        _isShell = desc.isShell != null && desc.isShell;
        _isSideloaded = desc.isSideloaded;
        _latestVersionHref = href(desc, "latestVersion");
    }

    /**
     * Returns the href of the descriptor's link with this name, or null.
     */
    static String href(final EntityDescriptor desc, final String linkName) {
        final Map<String, LinkDescriptor> links = desc.links;
        final LinkDescriptor link = links != null ? links.get(linkName) : null;
        return link != null ? link.href : null;
    }

    /**
     * A plain project id "x" becomes the reference key "urn:x"; keys and entity ids stay as given.
     */
    private static String toPublicationKey(final String publicationId) {
        if (publicationId == null || publicationId.startsWith("urn:") || publicationId.contains(ID_SEPARATOR)) {
            return publicationId;
        }
        return "urn:" + publicationId;
    }

    // --- Persistent ---

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    /**
     * Writes the row if something changed since the last write. A failed write leaves the entity
     * marked as changed, so the next call tries again.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void persist() throws SQLException {
        if (isSideloaded()) {
            return;
        }
        _readLock.lock();
        try {
            if (!_persisted.getAndSet(true)) {
                try {
                    synchronized (getDatabaseLock()) {
                        getInternalDao().createOrUpdate((T) this);
                    }
                } catch (SQLException | RuntimeException e) {
                    _persisted.set(false);
                    throw e;
                }
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void backgroundPersist() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", Entity.this);
                }
            }
        });
    }

    /**
     * The entity's DAO; a bare Entity has no table.
     */
    protected Dao<T, String> getInternalDao() throws SQLException {
        throw new SQLException("No table for " + getType());
    }

    protected Object getDatabaseLock() {
        return Entity.class;
    }

    // --- Identity ---

    public String getId() {
        return _id;
    }

    /**
     * The subclasses name their own type; a bare Entity reads it from its id.
     */
    public String getType() {
        final String id = _id;
        final int end = id != null ? id.indexOf(ID_SEPARATOR) : -1;
        return end > 0 ? id.substring(0, end) : getClass().getSimpleName();
    }

    public String getSelfHref() {
        final String id = getId();
        final int start = id != null ? id.indexOf(ID_SEPARATOR) : -1;
        return start >= 0 ? id.substring(start + ID_SEPARATOR.length()) : id;
    }

    /**
     * True when the descriptor describes this very version (same type and self href).
     */
    public boolean isSame(final EntityDescriptor desc) {
        return desc != null && getId() != null && getId().equals(getType() + ID_SEPARATOR + desc.selfHref);
    }

    /**
     * True for the same version, or for the same entity at the same version number.
     */
    public boolean isSimilar(final EntityDescriptor desc) {
        if (isSame(desc)) {
            return true;
        }
        _readLock.lock();
        try {
            return desc != null && desc.version != null && desc.version.equals(_version)
                    && desc.entityId != null && desc.entityId.equals(_entityId);
        } finally {
            _readLock.unlock();
        }
    }

    // --- Properties ---

    public String getEntityId() {
        _readLock.lock();
        try {
            return _entityId;
        } finally {
            _readLock.unlock();
        }
    }

    public String getName() {
        _readLock.lock();
        try {
            return _name;
        } finally {
            _readLock.unlock();
        }
    }

    public Date getPublished() {
        _readLock.lock();
        try {
            return _published;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLatestVersionHref() {
        _readLock.lock();
        try {
            return _latestVersionHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Never null. A shell holds only what a link told about it and needs a refresh for the rest.
     */
    public Boolean isShell() {
        _readLock.lock();
        try {
            return _isShell;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSideloaded() {
        return _isSideloaded;
    }

    /**
     * Marks the entity as a shell again, so that its content is fetched anew on next use.
     */
    @SuppressWarnings("unchecked")
    public void revertToShell() {
        List<PropertyChange<T>> changes = null;
        _writeLock.lock();
        try {
            if (!_isShell) {
                _isShell = true;
                _persisted.set(false);
                changes = PropertyChange.createList((T) this, "isShell", false, true);
            }
        } finally {
            _writeLock.unlock();
        }
        if (changes != null && _changedSignal != null) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * The reference to the publication this entity belongs to, created for a Publication itself.
     * Entities that name no publication belong to the application's publication.
     */
    public UnversionedReference<Publication> getPublication() {
        if (this instanceof Publication) {
            return _entityFactory.getOrCreateUnversionedReference(getEntityId(), (Publication) (Object) this);
        }
        _readLock.lock();
        final String key;
        try {
            key = _publicationId;
        } finally {
            _readLock.unlock();
        }
        if (key == null) {
            return MainApplication.getPublication();
        }
        if (key.contains(ID_SEPARATOR)) {
            try {
                final Entity<?> publication = queryForId(key, key.substring(0, key.indexOf(ID_SEPARATOR)));
                return publication instanceof Publication ? publication.getPublication() : MainApplication.getPublication();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load publication %s", key);
                return MainApplication.getPublication();
            }
        }
        return _entityFactory.getOrCreateUnversionedReference(key, (Publication) null);
    }

    public Signal<List<PropertyChange<T>>> getChangedSignal() {
        return _changedSignal;
    }

    // --- Updates ---

    /**
     * Takes the descriptor's non-null values and returns the changes as a list the subclasses add
     * to. Any change marks the entity for writing; the signal is sent unless suppressed. The key is
     * not checked here: the subclasses hold the write lock around this call.
     */
    public List<PropertyChange<T>> updateWith(final ModificationKey key, final Object caller, final EntityDescriptor desc,
            final boolean suppressChangeSignal) {
        final List<PropertyChange<T>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            _entityId = change(changes, caller, "entityId", _entityId, desc.entityId);
            _name = change(changes, caller, "name", _name, desc.name);
            _version = change(changes, caller, "version", _version, desc.version);
            _published = change(changes, caller, "published", _published, desc.published);
            _created = change(changes, caller, "created", _created, desc.created);
            _modified = change(changes, caller, "modified", _modified, desc.modified);
            _publicationId = change(changes, caller, "publicationId", _publicationId, toPublicationKey(desc.publicationId));
            _latestVersionHref = change(changes, caller, "latestVersionHref", _latestVersionHref, href(desc, "latestVersion"));
            // A full descriptor completes a shell; only revertToShell makes a shell again.
            _isShell = change(changes, caller, "isShell", _isShell, Boolean.FALSE.equals(desc.isShell) ? Boolean.FALSE : null);
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        if (!changes.isEmpty() && !suppressChangeSignal && _changedSignal != null) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    @SuppressWarnings("unchecked")
    private <V> V change(final List<PropertyChange<T>> changes, final Object caller, final String property, final V oldValue,
            final V newValue) {
        if (newValue == null || newValue.equals(oldValue)) {
            return oldValue;
        }
        changes.add(new PropertyChange<T>((T) this, property, oldValue, newValue, caller));
        return newValue;
    }

    /**
     * Parses the delivery service's JSON for this type; a bare Entity parses nothing.
     */
    public EntityDescriptor jsonToDescriptor(final InputStream json) throws EntityDeliveryServiceParserException {
        return null;
    }

    /**
     * Starts a refresh from the delivery service, or returns the one already running.
     */
    public EntityRefreshOperation refresh() {
        synchronized (_refreshLock) {
            final Operation<?> current = getCurrentStateChangingOperation();
            if (current instanceof EntityRefreshOperation) {
                return (EntityRefreshOperation) current;
            }
            final EntityRefreshOperation operation = _operationFactory.createEntityRefreshOperation(this);
            try {
                operation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }
            return operation;
        }
    }

    // --- OperationOwner ---

    public Map<String, Operation<?>> getCurrentOperations() {
        return _operationOwnerDelegate.getCurrentOperations();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(final Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(final Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(final ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + "]";
    }
}
