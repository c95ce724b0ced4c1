/*
 * Models one tile of an Article, saved with ORMLite and unique per article and index. Getters and
 * setters share one read-write lock. Setters check a ModificationKey through an
 * OperationOwnerDelegate, send a property change and clear _persisted so that persist writes the
 * row later. postConstruct must run after injection and before any setter or operation call,
 * because it creates both the change signal and the delegate. A tile read from a row holds only an
 * id stub for its article until getArticle loads the full Article.
 */
package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.articlemodel.TileData;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.OperationOwnerDelegate;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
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
public class Tile implements OperationOwner, Persistent {
    @Inject static PersistenceManager _persistenceManager;

    /**
     * Created on the first getDao call and kept; it needs _persistenceManager to be injected
     * first.
     */
    static Dao<Tile, Integer> _dao = null;
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<Tile, Integer> getDao() throws SQLException {
        if (null == _dao) {
            _dao = _persistenceManager.createDao(Tile.class, Integer.class);
        }
        return _dao;
    }

    /**
     * The database generates this id on insert, so it stays 0 on a tile that has not yet been
     * saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int _id;

    @DatabaseField(columnName = "isInstalled")
    private boolean _isInstalled = false;

    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    protected SignalFactory.SignalImpl<List<PropertyChange<Tile>>> _changedSignal;

    /**
     * Not a column, so a tile read from the database has null tile data until setTileData runs.
     */
    private TileData _tileData = null;

    public TileData getTileData() {
        _readLock.lock();
        try {
            return _tileData;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Unique together with articleId, and both belong to tileQueryIndex, so one article cannot
     * hold two tiles with the same index.
     */
    @DatabaseField(columnName = "index", uniqueCombo = true, indexName = "tileQueryIndex")
    private int _index;

    public int getIndex() {
        _readLock.lock();
        try {
            return _index;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * On the first call, replaces _article with the full row read by its id. The flag is set
     * before the query and cleared if the query fails, so the next call tries again.
     */
    public Article getArticle() {
        // Synchronizing on the flag object lets only one caller load at a time. Article's own
        // DATABASE_LOCK is held around the query.
        synchronized (_hasLoadedArticle) {
            if (!_hasLoadedArticle.getAndSet(true)) {
                String articleId = _article.getId();
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        _article = Article.getDao().queryForId(articleId);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Article from Database");
                        _hasLoadedArticle.set(false);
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
     * As an ORMLite foreign field, only the article id is stored, and a read fills an Article
     * carrying just that id, which is why getArticle reloads it.
     */
    @DatabaseField(columnName = "articleId", foreign = true, indexName = "tileQueryIndex", uniqueCombo = true)
    private Article _article;

    public boolean isInstalled() {
        _readLock.lock();
        try {
            return _isInstalled;
        } finally {
            _readLock.unlock();
        }
    }

    public void setTileData(final ModificationKey modificationKey, final TileData tileData) {
        // Either the tile's own key or the article's key is accepted. Unlike in SharedResource,
        // the signal is sent while the write lock is still held.
        if (!validateKey(modificationKey) && !getArticle().validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();

        try {
            if (_tileData != tileData) {
                TileData oldValue = _tileData;
                _tileData = tileData;
                _changedSignal.dispatch(PropertyChange.createList(this, "tileData", oldValue, tileData));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public void setInstalled(ModificationKey modificationKey, boolean isInstalled) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();

        try {
            if (_isInstalled != isInstalled) {
                _isInstalled = isInstalled;
                // The old value is !_isInstalled because the field was just overwritten and was
                // different before: false to true sends old false and new true.
                _changedSignal.dispatch(PropertyChange.createList(this, "isInstalled", !_isInstalled, isInstalled));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Leaves _hasLoadedArticle false, so the first getArticle call loads the full article row.
     */
    public Tile() {
        // Loaded from the database, so already persisted.
        _persisted.set(true);
    }

    public Tile(TileData tileData, Article article) {
        // Set these fields, but don't bother notifying any listeners, since this object is
        // being constructed at which time we still have no listeners.
        _tileData = tileData;
        _index = tileData.index;
        _article = article;
        // A new tile starts installed when its article reports installed through
        // isInstalled(false) or is sideloaded.
        _isInstalled |= (_article.isInstalled(false) || article.isSideloaded());

        // A tile of a sideloaded article is never written to the database.
        _unpersisted.set(article.isSideloaded());

        // The article is already known, so it never has to be loaded.
        _hasLoadedArticle.set(true);

        // A new tile has no stored operation to load.
        _haveLoadedCurrentStateChangingOperation.set(true);

    }

    /**
     * Not a column, so a tile read back from the database starts false and gets post-constructed
     * again.
     */
    private boolean _hasPostConstructed = false;

    public void postConstruct() {
        // Needs _signalFactory to be injected already. Calling this again replaces the signal and
        // delegate with new ones.
        _hasPostConstructed = true;

        _changedSignal = _signalFactory.createSignal();

        _operationOwnerDelegate = new OperationOwnerDelegate(null) {
            @Override
            public synchronized boolean validateKey(final ModificationKey modificationKey) {
                // The key check calls getArticle, so the first check on a reloaded tile may query
                // the database. Sideloaded articles decide with their own key.
                Article article = Tile.this.getArticle();

                if (article.isSideloaded()) {
                    return article.validateKey(modificationKey);
                }

                return super.validateKey(modificationKey);
            }
        };
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * _persisted means memory matches the row, and setters clear it; _unpersisted marks tiles that
     * must never be saved.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet tests and claims the save in one step, so of two concurrent callers only
            // one writes. The read lock blocks setters during the save.
            if (_persisted.getAndSet(true)) {
                // The persisted bit was already set, so no need to do anything.
                return;
            }

            // If this Tile is for a sideloaded article, it is never written to the database.
            if (_unpersisted.get()) {
                // The persisted flag stays set here, so a sideloaded tile keeps reporting
                // persisted until a setter clears it.
                return;
            }

            synchronized (DATABASE_LOCK) {
                try {
                    getDao().createOrUpdate(this);
                } catch (SQLException e) {
                    // The flag is cleared before rethrowing, so a later persist call tries again.
                    _persisted.set(false);
                    throw e;
                }
            }
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Null until postConstruct runs, so the operation and key methods below throw
     * NullPointerException if called before it.
     */
    private OperationOwnerDelegate _operationOwnerDelegate;

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(final Operation<?> operation) {
        // The write lock makes registering wait for any persist in progress, because persist holds
        // the read lock.
        _writeLock.lock();
        try {
            _operationOwnerDelegate.registerOperation(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void operationComplete(final Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.operationComplete(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean validateKey(final ModificationKey modificationKey) {
        return _operationOwnerDelegate.validateKey(modificationKey);
    }

    private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);

    /**
     * Also the monitor that getArticle synchronizes on.
     */
    private AtomicBoolean _hasLoadedArticle = new AtomicBoolean(false);
}
