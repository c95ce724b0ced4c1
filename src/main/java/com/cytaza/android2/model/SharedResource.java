/*
 * Models a shared resource saved with ORMLite: where its files live, a bit set of download stages,
 * the manifest address and the last access time. Getters take the read lock and setters the write
 * lock of one ReentrantReadWriteLock. Every setter first checks the caller's ModificationKey, and
 * changes to the flags or the access time clear _persisted so a later save writes them.
 * setManifestJson instead sends a property-change list to listeners. The getOrCreate methods reuse
 * the current state-changing operation when it already has the requested type, and otherwise ask
 * _operationFactory for a new one.
 */
package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.ManifestJsonDescriptor;
import com.cytaza.android2.model.vo.SharedResourceDescriptor;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.article.SharedResourceDownloadOperation;
import com.cytaza.android2.operation.article.SharedResourceJsonDownloadOperation;
import com.cytaza.android2.operation.article.SharedResourceJsonParseOperation;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ModificationKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable, Persistent {
    @Inject static PersistenceManager _persistenceManager;

    /**
     * Created on the first getDao call and shared by all instances afterwards; it needs
     * _persistenceManager to be injected first.
     */
    static Dao<SharedResource, String> _dao = null;
    /**
     * One monitor for the whole class, handed out by getDatabaseLock so that database work on any
     * SharedResource can be serialized.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<SharedResource, String> getDao() throws SQLException {
        if (null == _dao) {
            _dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
        }
        return _dao;
    }

    @DatabaseField(columnName = "lastAccessedTime")
    protected long _lastAccessedTime;

    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
    protected File _tempRoot = null;

    /**
     * Every part except NOTHING owns one bit of _downloadFlags: DOWNLOAD_INITIATED 1, JSON 2,
     * JSON_RESOURCES 4, PURGE_IN_PROGRESS 8. NOTHING is 0.
     */
    public static enum DownloadPart {
        /**
         * Used for clearing the flags
         */
        NOTHING(0),
        DOWNLOAD_INITIATED(1 << 0),

        /**
         * The 'json' part of the article.
         */
        JSON(1 << 1),

        /**
         * The json _resources part of the article
         */
        JSON_RESOURCES(1 << 2),

        /**
         * setDownloaded stores this bit on its own, and a later JSON or JSON_RESOURCES update
         * clears it.
         */
        PURGE_IN_PROGRESS(1 << 3);

        public final int mask;

        private DownloadPart(final int mask) {
            this.mask = mask;
        }

    }

    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;

    @DatabaseField(columnName = "downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;

    /**
     * One lock guards the mutable fields, so a reader never sees a half-applied update.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    @DatabaseField(columnName = "localStorageId")
    protected String _localStorageId;

    public String getLocalStorageId() {
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }

    @DatabaseField(columnName = "manifestJsonHref")
    protected String _manifestJsonHref;

    /**
     * Guards only the check-then-create step in the getOrCreate methods and is kept separate from
     * _lock.
     */
    private final Object _stateChangingOperationLock = new Object();

    /**
     * Used by ORMLite and by the Dagger adapter; the fields are then filled from columns, and no
     * directories are chosen here.
     */
    SharedResource() {
    }

    public SharedResource(SharedResourceDescriptor descriptor) {
        super(descriptor);

        // only create localStoragePath and root for new articles
        _localStorageId = UUID.randomUUID().toString();

        // Files go under a folder named by a fresh random UUID, for example <files dir>/<uuid>.
        // When getExternalFilesDir returns null, the internal files dir is used instead.
        File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            externalFilesDir = MainApplication.getAppContext().getFilesDir();
        }
        _root = new File(externalFilesDir, _localStorageId);

        File externalCache = MainApplication.getAppContext().getExternalCacheDir();

        // The temp folder uses the same UUID under the external cache and falls back to the
        // internal cache, so root and tempRoot pair up by name.
        if (externalCache == null) {
            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
            externalCache = MainApplication.getAppContext().getCacheDir();
        }

        _tempRoot = new File(externalCache, _localStorageId);
        // The descriptor's self link is kept as the manifest JSON address.
        _manifestJsonHref = descriptor.selfHref;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // After the parent's setup, this registers the instance in the DAO's ModelObjectCache so
        // that lookups by this id return the same object. A SQLException is only logged, which
        // leaves the instance usable but uncached.
        try {
            // Put this instance into the object cache without notifying anyone.
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(SharedResource.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an SharedResource to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {

        return "SharedResource";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Returns null for every input and never reads the stream.
        return null;
    }

    /**
     * Static and read by every instance's _changedSignal initializer, so a null here makes
     * construction throw NullPointerException.
     */
    @Inject static SignalFactory _signalFactory;

    private final SignalFactory.SignalImpl<List<PropertyChange<SharedResource>>> _changedSignal =
            _signalFactory.createSignal();

    /**
     * Not a database column, so it is null after a reload until setManifestJson runs again.
     */
    private ManifestJsonDescriptor _manifestJson = null;

    /**
     * Set the manifestJson descriptor.
     *
     * @param modificationKey is needed to set this value.
     * @param manifestJson    is the object to set
     */
    public void setManifestJson(final ModificationKey modificationKey, final Object sender,
                                ManifestJsonDescriptor manifestJson) {
        // The key is checked before locking, so a bad key throws without touching any state.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // The change list is built under the lock but sent after unlocking, so listeners do not
        // run while the write lock is held. _persisted is not cleared because this field is not
        // stored.
        List<PropertyChange<SharedResource>> changes = new ArrayList<>();

        _writeLock.lock();
        try {
            // The comparison is by reference, so an equal but distinct descriptor still counts as
            // a change.
            if (manifestJson != _manifestJson) {
                changes.add(new PropertyChange<SharedResource>(this, "manifestJson", _manifestJson, manifestJson, sender));
                _manifestJson = manifestJson;
            }
        } finally {
            _writeLock.unlock();
        }

        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Get the manifestJson
     */
    public ManifestJsonDescriptor getManifestJson() {
        _readLock.lock();
        try {
            return _manifestJson;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected Dao<SharedResource, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    public String getManifestJsonHref() {
        _readLock.lock();
        try {
            return _manifestJsonHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The root directory is the directory that holds the final article, images and collateral files.
     */
    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The temp root directory is the directory that gets all of the file _resources
     */
    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Determine if this article has been completely installed
     */
    public boolean isInstalled() {
        _readLock.lock();
        // Only the JSON_RESOURCES bit counts. For example, flags 3 (initiated plus JSON) give
        // false, and flags 4 or 7 give true.
        try {
            // Installed once the json resources part has been downloaded.

            if ((_downloadFlags & DownloadPart.JSON_RESOURCES.mask) != 0) {
                return true;
            }

            return false;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Determines whether the current instance is in the desired state for all of the given parts.
     *
     * @param parts Parts to check for Download/Ready/Install status.
     */
    public boolean isDownloaded(DownloadPart... parts) {

        _readLock.lock();

        // Returns true only when every listed part holds, and an empty list throws. NOTHING
        // requires all flags to be zero, so isDownloaded(NOTHING, JSON) is always false. With
        // flags 6, isDownloaded(JSON, JSON_RESOURCES) is true and isDownloaded(DOWNLOAD_INITIATED)
        // is false.
        try {
            if (parts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }

            for (final DownloadPart part : parts) {
                switch (part) {
                case NOTHING:
                    if (_downloadFlags != 0) {
                        return false;
                    }
                    break;
                case DOWNLOAD_INITIATED:
                case JSON:
                case JSON_RESOURCES:
                case PURGE_IN_PROGRESS:
                    if ((_downloadFlags & part.mask) == 0) {
                        return false;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }
        } finally {
            _readLock.unlock();
        }

        return true;
    }

    /**
     * Sets the flags for the given download parts.
     */
    public void setDownloaded(ModificationKey modificationKey, DownloadPart... parts) {
        // Parts apply in argument order, and no signal is sent. NOTHING, DOWNLOAD_INITIATED and
        // PURGE_IN_PROGRESS replace the whole set, while JSON and JSON_RESOURCES add their bit. So
        // (DOWNLOAD_INITIATED, JSON) gives 3, but (JSON, DOWNLOAD_INITIATED) gives 1.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            int preUpdate = _downloadFlags;
            for (final DownloadPart part : parts) {
                switch (part) {
                case NOTHING:
                case DOWNLOAD_INITIATED:
                case PURGE_IN_PROGRESS:
                    _downloadFlags = part.mask;
                    break;
                case JSON:
                case JSON_RESOURCES:
                    // Adding a downloaded part ends a purge. With flags 8, JSON gives 0|2 = 2;
                    // with flags 3, JSON_RESOURCES gives 3|4 = 7.
                    if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
                        _downloadFlags = DownloadPart.NOTHING.mask;
                    }
                    _downloadFlags = _downloadFlags | part.mask;
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }

            // Only a real change marks the row dirty, so setting a bit that is already set leaves
            // _persisted alone.
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Retrieves the shared resource json download operation.
     *
     * @param collection is the root of the article
     * @param article    that the operation applies to
     */
    public SharedResourceJsonDownloadOperation getOrCreateSharedResourceJsonDownloadOperation(
            final Collection collection,
            final Article article) throws IOException {

        SharedResourceJsonDownloadOperation operation;
        // If the current operation is already a JSON download, it is returned and the collection
        // and article arguments are ignored. Otherwise a new one is created, and the other current
        // operation is left as it is.
        synchronized (_stateChangingOperationLock) {
            Operation op = getCurrentStateChangingOperation();

            if (op instanceof SharedResourceJsonDownloadOperation) {
                operation = (SharedResourceJsonDownloadOperation) op;
            } else {
                op = _operationFactory.createSharedResourceJsonDownloadOperation(collection, article, this);
                operation = (SharedResourceJsonDownloadOperation) op;
            }
        }
        return operation;
    }

    /**
     * The operation that will parse the shared resource json
     */
    public SharedResourceJsonParseOperation getOrCreateSharedResourceJsonParseOperation() {

        SharedResourceJsonParseOperation operation;
        // Checks and creations by concurrent callers run one at a time under this monitor.
        synchronized (_stateChangingOperationLock) {
            Operation op = getCurrentStateChangingOperation();

            if (op instanceof SharedResourceJsonParseOperation) {
                operation = (SharedResourceJsonParseOperation) op;
            } else {
                op = _operationFactory.createSharedResourceJsonParseOperation(this);
                operation = (SharedResourceJsonParseOperation) op;
            }
        }
        return operation;
    }

    /**
     * The operation that will download the shared resource files
     */
    public SharedResourceDownloadOperation getOrCreateSharedResourceDownloadOperation(
            final FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {

        SharedResourceDownloadOperation operation;
        // progressListener is used only when a new operation has to be created; a reused operation
        // keeps its own listener.
        synchronized (_stateChangingOperationLock) {
            Operation op = getCurrentStateChangingOperation();

            if (op instanceof SharedResourceDownloadOperation) {
                operation = (SharedResourceDownloadOperation) op;
            } else {
                op = _operationFactory.createSharedResourceDownloadOperation(this, progressListener);
                operation = (SharedResourceDownloadOperation) op;
            }
        }
        return operation;
    }

    @Override
    public String toString() {
        return "[SharedResource " + getId() + " -- " + hashCode() + "]";
    }

    public void setLastAccessedTime(final ModificationKey modificationKey, long lastAccessedTime) {
        // An unchanged value does nothing. Any other value marks the row for saving but sends no
        // change signal.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();

        try {
            if (_lastAccessedTime != lastAccessedTime) {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }
}
