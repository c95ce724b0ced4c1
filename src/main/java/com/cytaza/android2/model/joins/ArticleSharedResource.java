package com.cytaza.android2.model.joins;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.OperationOwnerDelegate;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Represents an Article's relationship with a SharedResource
 */
@DatabaseTable
public class ArticleSharedResource implements OperationOwner, Persistent {

    // The DAO for this class, which we'll create only once
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call and then shared by every instance. The static
     * _persistenceManager must be injected before that first call.
     */
    static Dao<ArticleSharedResource, Integer> _dao = null;

    /**
     * Class-wide monitor held around writes through the shared Dao. The lazy loaders hold
     * Article's and SharedResource's own locks in the same way.
     */
    public static final Object DATABASE_LOCK = new Object();

    // The key property (used simply by ORMLite to make record update easily).
    @DatabaseField(generatedId = true)
    private int _id;

    // The file pointing at the location of the article resource on disk.
    @DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
    private File _symbolicLinkFrom = null;

    // The file pointing to the shared resource on disk.
    @DatabaseField(columnName = "symbolicLinkTo", dataType = DataType.SERIALIZABLE)
    private File _symbolicLinkTo = null;

    /**
     * Filled by the inject adapter rather than a constructor, so it must be injected before
     * postConstruct creates the signal.
     */
    @Inject
    SignalFactory _signalFactory;
    /**
     * Stays null until postConstruct runs.
     */
    private SignalFactory.SignalImpl<List<PropertyChange<ArticleSharedResource>>> _changedSignal;

    /**
     * Not a database field, so rows loaded by ORMLite also start false and get post-constructed.
     */
    private boolean _hasPostConstructed = false; // True once post-construct is called.
    /**
     * Set only by the public constructor and never stored. postConstruct reads it only when
     * _symbolicLinkFrom is null, and it must then be non-null.
     */
    private Resource _resource = null; // The Resource backed by this Article.

    // Read/write lock guarding this object's state.
    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private final Lock _readLock = _lock.readLock();
    private final Lock _writeLock = _lock.writeLock();

    // Operation Handling Delegate
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    // Write state semaphores
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * persist writes nothing while this is true.
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    // Semaphore used to indicate whether or not we've lazy loaded associated entities.
    private final AtomicBoolean _hasLoadedArticle = new AtomicBoolean(false);
    /**
     * Each flag allows exactly one reload attempt for its entity, even when that query fails.
     */
    private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(false);

    // The Article to which we are referring.
    @DatabaseField(columnName = "article", foreign = true, index = true, uniqueCombo = true)
    private Article _article;

    // A SharedResource which was referenced by this Article.
    @DatabaseField(columnName = "sharedResource", foreign = true, uniqueCombo = true)
    private SharedResource _sharedResource;

    // A representation of our Settings Service, injected by Dagger!
    @Inject SettingsService _settingsService;

    // Provides background executor service.
    @Inject BackgroundExecutor _executor;

    /**
     * Static method used to return this Dao.  Also used to allow the ORM stuff to work.
     * @return the ORMLite Dao
     * @throws java.sql.SQLException
     */
    public static Dao<ArticleSharedResource, Integer> getDao () throws java.sql.SQLException {
        // Not guarded by a lock; all instances share the Dao that is stored here.
        if (null == _dao) {
            _dao = _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
        }
        return _dao;
    }

    /**
     * A row built by ORMLite already exists in the table, so _persisted starts true and persist
     * never writes it back.
     */
    ArticleSharedResource () {
        // This is used by ORMLite.  Only ORMLite.
        _persisted.set(true);
    }

    /**
     * Create an ArticleSharedResource with appropriate relationships among article
     * @param article the Article for which we are trying to create a link
     * @param resourceToLinkFrom the Resource which represents the URL by which the resource is identified
     * @param sharedResourceToLinkTo the SharedResource's file location to which we will point.
     */
    public ArticleSharedResource (Article article, Resource resourceToLinkFrom, SharedResource sharedResourceToLinkTo) {
        // The link files stay null here; postConstruct derives them from these references.
        _article = article;
        _resource = resourceToLinkFrom;
        _sharedResource = sharedResourceToLinkTo;
    }

    @Override
    public boolean shouldPostConstruct () {
        return ! _hasPostConstructed;
    }

    /**
     * Retrieve the Article for which this shared resource is defined.  If an instance is not
     * yet available, it will be retrieved from the database.
     * @return the Article
     */
    public Article getArticle () {
        synchronized (_hasLoadedArticle) {
            // The flag is set before the query runs, so a failed query is not retried and the
            // id-only foreign object is kept. If no row matches the id, _article becomes null.
            if (! _hasLoadedArticle.getAndSet(true) && null != _article) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        _article = Article.getDao().queryForId(_article.getId());
                    } catch (java.sql.SQLException ex) {
                        DpsLog.e(DpsLogCategory.DATABASE, ex, "Failed to load Article from Database");
                    }
                }
            }
        }
        _readLock.lock();
        try {
            return _article;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Retrieve the SharedResource for which this Article is defined.  If an instance is not
     * yet available, it will be retrieved from the database.
     * @return the SharedResource
     */
    public SharedResource getSharedResource () {
        // Same one-shot reload as getArticle. A missing row leaves _sharedResource null.
        synchronized (_hasLoadedSharedResource) {
            if (! _hasLoadedSharedResource.getAndSet(true) && null != _sharedResource) {
                synchronized (SharedResource.DATABASE_LOCK) {
                    try {
                        _sharedResource = SharedResource.getDao().queryForId(_sharedResource.getId());
                    } catch (java.sql.SQLException ex) {
                        DpsLog.e(DpsLogCategory.DATABASE, ex, "Failed to load SharedResource from Database");
                    }
                }
            }
        }
        _readLock.lock();
        try {
            return _sharedResource;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Get the file pointer for the symbolic link to be placed in the article's file space
     * @return the symbolic link location.
     */
    public File getSymbolicLinkFrom() {
        _readLock.lock();
        try {
            return _symbolicLinkFrom;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Get the file pointer for the symbolic link to be placed in the shared resource folder
     * @return the symbolic link location.
     */
    public File getSymbolicLinkTo() {
        _readLock.lock();
        try {
            return _symbolicLinkTo;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void postConstruct () {
        _hasPostConstructed = true;
        // Paths already loaded from the database are kept; only missing ones are computed. This
        // needs _settingsService to be injected first.
        if (null == _symbolicLinkFrom) {
            _symbolicLinkFrom = createSymbolicLinkFrom(_resource);
        }
        if (null == _symbolicLinkTo) {
            _symbolicLinkTo = createSymbolicLinkTo(_sharedResource);
        }
        _changedSignal = _signalFactory.createSignal();  // Signal for Property Observers
    }

    /**
     * Persist this object
     */
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet allows at most one write per instance. Once _unpersisted is true, persist
            // never writes.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                synchronized (DATABASE_LOCK) {
                    getDao().createOrUpdate(this);
                }
            }
        } finally {
            _readLock.unlock();
        }
    }

    // Operation Owner Interface Methods

    @Override
    public Operation<?> getCurrentStateChangingOperation () {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation (final Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete (final Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey (final ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    /**
     * Returns null when the delivery URL cannot be built. The link sits directly in the app's
     * external files directory, named by the URL's last path segment. For example, a URL ending in
     * /images/logo.png gives <externalFilesDir>/logo.png.
     */
    private File createSymbolicLinkFrom(Resource sharedResource) {
        File symbolicLink = null;

        Uri resourceUrl = null;
        try {
            resourceUrl = Uri.parse(_settingsService.createDeliveryUrl(sharedResource.href));
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to create delivery URL for shared resource");
            return symbolicLink;
        }

        String name = resourceUrl.getLastPathSegment();
        File baseDirectory = MainApplication.getAppContext().getExternalFilesDir(null);
        if (baseDirectory == null) {
            baseDirectory = MainApplication.getAppContext().getFilesDir();
        }
        symbolicLink = new File(baseDirectory, name);

        return symbolicLink;
    }

    private File createSymbolicLinkTo(SharedResource resource) {
        File symbolicLink = null;

        // The name is the resource's local storage id, so links to the same SharedResource resolve
        // to the same file.
        String name = resource.getLocalStorageId();
        File baseDirectory = MainApplication.getAppContext().getExternalFilesDir(null);
        if (baseDirectory == null) {
            baseDirectory = MainApplication.getAppContext().getFilesDir();
        }
        symbolicLink = new File(baseDirectory, name);

        return symbolicLink;
    }


}
