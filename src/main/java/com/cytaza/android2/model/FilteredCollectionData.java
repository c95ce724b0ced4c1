/*
 * Holds one filtered collection's stored state as a database row: collection id, pin state,
 * download flags, storage folders, access time and the content visibility map with its hash. The
 * storage-folder and local-storage-id getters fill in missing values on their first call. Each
 * setter and each lazy default clears a persisted flag, and persist writes the row only when that
 * flag was clear. Injection must come first: the static persistence manager before getDao, and the
 * signal factory and executor before postConstruct. postConstruct creates the change signal, puts
 * the object in the DAO's object cache and queues a background persist.
 */
package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 *
 * Encapsulates the Persisted Data of FilteredCollection.
 *
 */
@DatabaseTable
public class FilteredCollectionData implements Persistent {
  @Inject
  static PersistenceManager _persistenceManager;
  static Dao<FilteredCollectionData, String> _dao = null;

  /**
   * Creates the DAO from the statically injected persistence manager on the first call and returns
   * the cached one after that.
   */
  public static Dao<FilteredCollectionData, String> getDao() throws SQLException {
    if (_dao == null) {
      _dao = _persistenceManager.createDao(FilteredCollectionData.class);
    }

    return _dao;
  }

  @Inject
  BackgroundExecutor _executor;

  /**
   * Shared by every instance: persist holds it around createOrUpdate, so writes from different
   * records run one at a time.
   */
  public static final Object DATABASE_LOCK = new Object();

  /**
   * Stays null until postConstruct creates it from the injected signal factory.
   */
  protected SignalFactory.SignalImpl<List<PropertyChange<FilteredCollectionData>>> _changedSignal;
  @Inject
  SignalFactory _signalFactory;

  /**
   * Primary key of the row; createOrUpdate uses it to decide between insert and update.
   */
  @DatabaseField(columnName = "collectionId", id = true)
  private String _collectionId = null;

  /**
   * Stored as a plain int, which starts as the mask value of PinState.NONE.
   */
  @DatabaseField(columnName = "pinState")
  protected int _pinState = FilteredCollection.PinState.NONE.mask;

  /**
   * File values are stored as serialized objects; a null column lets getTempRoot build a default
   * path.
   */
  @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
  protected File _tempRoot = null;

  @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
  protected File _root = null;

  @DatabaseField(columnName = "localStorageId")
  protected String _localStorageId;

  @DatabaseField(columnName = "downloadFlags")
  protected int _downloadFlags = FilteredCollection.DownloadPart.NOTHING.mask;

  @DatabaseField(columnName = "lastAccessedTime")
  protected long _lastAccessedTime;

  /**
   * Visibility map is persisted in the database along with its hash.
   */
  @DatabaseField(columnName = "visibilityMap", dataType = DataType.SERIALIZABLE)
  private HashMap<String, Boolean> _visibilityMap = null;
  @DatabaseField(columnName = "visibilityHash")
  private String _visibilityHash = null;

  /**
   * Set by postConstruct, so shouldPostConstruct returns true only before the first postConstruct.
   */
  private boolean _hasPostConstructed = false;

  //Locking structures
  protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
  protected final Lock _readLock = _lock.readLock();
  protected final Lock _writeLock = _lock.writeLock();
  /**
   * False means the fields may differ from the stored row; setters and lazy defaults clear it, and
   * persist sets it.
   */
  private final AtomicBoolean _persisted = new AtomicBoolean(false);
  /**
   * When true, persist marks the record persisted but skips the database write.
   */
  protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
  /**
   * Each of these flags limits its lazy getter's check for a missing value to the first call.
   */
  private final AtomicBoolean _haveLoadedTempRoot = new AtomicBoolean(false);
  private final AtomicBoolean _haveLoadedRoot = new AtomicBoolean(false);
  private final AtomicBoolean _haveLoadedLocalStorageId = new AtomicBoolean(false);

  /**
   * The record starts out counted as persisted, so nothing is written until a setter or a lazy
   * default changes it.
   */
  FilteredCollectionData() {
    _persisted.set(true);
  }

  /**
   * _persisted stays false, so the first persist inserts the row. The map and hash are copied only
   * when the descriptor has a visibility response; otherwise both stay null.
   */
  public FilteredCollectionData(CollectionDescriptor collectionDescriptor) {
    _collectionId = FilteredCollection.generateId(collectionDescriptor);
    if (collectionDescriptor.contentVisibilityResponse != null) {
      _visibilityHash = collectionDescriptor.contentVisibilityResponse.hash;
      _visibilityMap = collectionDescriptor.contentVisibilityResponse.contentVisibilityMap;
    }
    _localStorageId = UUID.randomUUID().toString();
    _haveLoadedLocalStorageId.set(true); //Because we had to set it.
  }


  // ***** Start Get Methods
  public String getCollectionId() {
    return _collectionId;
  }

  public String getVisibilityHash() {
    return _visibilityHash;
  }

  public HashMap<String, Boolean> getVisibilityMap() {
    return _visibilityMap;
  }

  public int getPinState() {
    return _pinState;
  }

  public long getLastAccessedTime() {
    return _lastAccessedTime;
  }

  /**
   * The default is built only on the first call. If no temp root is stored, it becomes <external
   * cache dir>/<local storage id>, or it uses the internal cache dir when getExternalCacheDir
   * returns null. The persisted flag is then cleared so the new path gets saved.
   */
  public File getTempRoot() {
    _readLock.lock();
    try {
      synchronized (_haveLoadedTempRoot) {
        if (!_haveLoadedTempRoot.getAndSet(true)) {
          if (null == _tempRoot) {
            File cache = MainApplication.getAppContext().getExternalCacheDir();
            if (cache == null) {
              DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
              cache = MainApplication.getAppContext().getCacheDir();
            }

            // getLocalStorageId takes the read lock again; the read lock of a
            // ReentrantReadWriteLock is reentrant, so this nested call does not block.
            _tempRoot = new File(cache, getLocalStorageId());
            _persisted.set(false);
          }
        }
      }
      return _tempRoot;
    } finally {
      _readLock.unlock();
    }
  }

  public String getLocalStorageId() {
    _readLock.lock();
    try {
      synchronized (_haveLoadedLocalStorageId) {
        // Only a record whose flag is still unset, such as one built with the no-arg constructor,
        // is checked; if it has no id, it gets a fresh random one.
        if (!_haveLoadedLocalStorageId.getAndSet(true)) {
          if (null == _localStorageId) {
            _localStorageId = UUID.randomUUID().toString();
            _persisted.set(false);
          }
        }
      }

      return _localStorageId;
    } finally {
      _readLock.unlock();
    }
  }

  public File getRoot() {
    _readLock.lock();
    try {
      synchronized (_haveLoadedRoot) {
        // Works like getTempRoot, but under the external files dir, with getFilesDir as the
        // fallback.
        if (!_haveLoadedRoot.getAndSet(true)) {
          if (null == _root) {
            File filesDir = MainApplication.getAppContext().getExternalFilesDir(null);
            if (filesDir == null) {
              DpsLog.w(DpsLogCategory.DATABASE, "getExternalFilesDir returns null");
              filesDir = MainApplication.getAppContext().getFilesDir();
            }
            _root = new File(filesDir, getLocalStorageId());
            _persisted.set(false);
          }
        }
      }

      return _root;
    } finally {
      _readLock.unlock();
    }
  }

  public int getDownloadFlags() {
    return _downloadFlags;
  }

  // ***** Set Methods
  public void setPinState(int newPinState) {
    // None of the setters writes by itself; each one clears the persisted flag so the next persist
    // saves the change.
    this._pinState = newPinState;
    _persisted.set(false);
  }

  public void setLastAccessedTime(long lastAccessedTime) {
    this._lastAccessedTime = lastAccessedTime;
    _persisted.set(false);
  }

  public void setTempRoot(File tempRoot) {
    this._tempRoot = tempRoot;
    _persisted.set(false);
  }

  public void setLocalStorageId(String localStorageId) {
    this._localStorageId = localStorageId;
    _persisted.set(false);
  }

  public void setRoot(File root) {
    this._root = root;
    _persisted.set(false);
  }

  public void setDownloadFlags(int downloadFlags) {
    this._downloadFlags = downloadFlags;
    _persisted.set(false);
  }


  // ***** User defined instance methods
  @Override
  public boolean shouldPostConstruct() {
    return !_hasPostConstructed;
  }

  @Override
  public void postConstruct() {
    // Must run after injection, because it uses the injected signal factory and executor. If
    // putting the object in the cache fails, the error is only logged and the background write is
    // still queued.
    _hasPostConstructed = true;
    this._changedSignal = this._signalFactory.createSignal();
    try {
      // Put self into the object cache
      ((ModelObjectCache) getDao().getObjectCache()).silentPut(
          FilteredCollectionData.class, this._collectionId, this);
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e,
          "Failed to add an FilteredCollectionData to the ModelObjectCache");
    }

    backgroundPersist();
  }

  public void persist() throws SQLException {
    _readLock.lock();
    try {
      // The flag is set before the write, so concurrent calls write only once. If the write
      // throws, the flag is cleared again so a later call retries the write.
      if (!_persisted.getAndSet(true)) {
        // A record with _unpersisted set still ends up flagged as persisted, so later calls also
        // skip it until a setter clears the flag.
        if (!_unpersisted.get()) {
          synchronized (DATABASE_LOCK) {
            try {
              getDao().createOrUpdate(this);
            } catch (SQLException e) {
              _persisted.set(false);
              throw e;
            }
          }
          // Logged only when createOrUpdate returned without throwing.
          DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%s persisted.",
              this.getClass().getSimpleName(), _collectionId, Integer.toHexString(this.hashCode()));
        }
      }
    } finally {
      _readLock.unlock();
    }



  }

   public void backgroundPersist() {
      // Runs persist on the injected executor; an SQLException is logged here and is not passed
      // back to the caller of backgroundPersist.
      _executor.execute(new Runnable() {
         @Override
         public void run() {
            try {
               persist();
            } catch (SQLException e) {
                  DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]",
                      FilteredCollectionData.this);
               }
         }
      });
   }
}
