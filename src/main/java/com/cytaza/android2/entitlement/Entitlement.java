/*
 * Stores one product's entitlement as an ORMLite row keyed by product id, built either from an
 * EntitlementDescriptor or by the ORM. Most getters read under a read/write lock, while setSources
 * and unpersist take the write lock, and persist and unpersist also serialize database calls per
 * instance. The DAO is created lazily from a PersistenceManager that static injection places in a
 * static field, and this must happen before any database call. Only objects with an access ticket
 * are cached after loading, saved or deleted; the others are ignored on those paths.
 */
package com.cytaza.android2.entitlement;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * ****************************************************************************
 * <p/>
 * Represents a stored entitlement.
 * <p/>
 * ****************************************************************************
 */

@DatabaseTable
public class Entitlement implements Persistent {

    /**
     * This field is shared by all instances and stays null until the first getDao call creates the
     * DAO.
     */
    static Dao<Entitlement, String> _dao = null;

    /**
     * Creates the DAO through the static PersistenceManager on first use and reuses it afterwards;
     * if creation throws SQLException, _dao stays null and the next call tries again.
     */
    public static Dao<Entitlement, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Entitlement.class);
        }

        return _dao;
    }

    /**
     * It is filled by static injection rather than per instance, so objects created by ORMLite or
     * by the descriptor constructor can reach it too.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    // ************************************************************************* //
    // Fields
    // ************************************************************************* //
    // region Fields

    @DatabaseField(columnName = "productId", id = true)
    private String _productId = null;

    /**
     * Holds the sources as one comma-joined string, or null when the list was null or empty; a
     * value that itself contains a comma does not survive the round trip through getSources.
     */
    @DatabaseField(columnName = "sources")
    private String _sources = null;

    @DatabaseField(columnName = "subscriberId")
    private String _subscriberId = null;

    @DatabaseField(columnName = "subscriberType")
    private String _subscriberType = null;

    /**
     * isExpired compares this against the milliseconds elapsed since _timeStamp.
     */
    @DatabaseField(columnName = "duration")
    private long _duration = 0;

    @DatabaseField(columnName = "timeStamp")
    private long _timeStamp = 0;

    /**
     * A non-null ticket is what makes this an entitlement; caching, persist and unpersist do
     * nothing without one.
     */
    @DatabaseField(columnName = "accessTicket")
    private String _accessTicket = null;

    @DatabaseField(columnName = "signature")
    private String _signature = null;

    @DatabaseField(columnName = "signingKeyId")
    private String _signingKeyId = null;

    /**
     * Guards the column fields: the getters take the read lock, and setSources and unpersist take
     * the write lock.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Serializes this instance's createOrUpdate and delete calls, which persist needs because
     * several threads can hold the read lock at once.
     */
    private final Object _persistenceLock = new Object();
    /**
     * Set once the object has been cached, or built from a null descriptor, so that postConstruct
     * does not run again.
     */
    private boolean _hasPostConstructed = false;

    // endregion Fields

    // ************************************************************************* //
    // Initialization
    // ************************************************************************* //
    // region Initialization

    // Used by ORM Lite
    Entitlement() {
    }

    public Entitlement(EntitlementDescriptor entitlement) {
        // A null descriptor gives an empty object that is already marked as post-constructed and
        // is never cached; isEntitlement returns false for it.
        if (entitlement == null) {
            _hasPostConstructed = true;
            return;
        }

        _productId = entitlement.productId;
        _subscriberId = entitlement.subscriberId;
        _subscriberType = entitlement.subscriberType;
        _duration = entitlement.duration;
        _timeStamp = entitlement.timeStamp;
        _accessTicket = entitlement.accessTicket;
        _signature = entitlement.signature;
        _signingKeyId = entitlement.signingKeyId;

        // The list goes through setSources so it is stored in its joined column form.
        setSources(entitlement.sources);
    }

    // endregion Initialization

    // ************************************************************************* //
    // Getters / Setters
    // ************************************************************************* //
    // region Getters / Setters

    public boolean isEntitlement() {
        return _accessTicket != null;
    }

    public void setSources(List<String> sources) {
        _writeLock.lock();
        try {
            _sources = null;

            // For example, ["print", "web"] becomes "print,web", while an empty list stores null
            // rather than an empty string; getSources returns an empty list in both of those
            // cases.
            if (sources != null && !sources.isEmpty()) {
                _sources = Joiner.on(',').join(sources);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public String toString() {
        return _accessTicket;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entitlements hash alike.
        return Objects.hashCode(_productId, _accessTicket);
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;

        if (object instanceof Entitlement) {
            Entitlement entitlement = (Entitlement) object;
            // Equality ignores sources, subscriber, time and signature fields; two objects with
            // the same product id and ticket are equal, including when both values are null.
            result = Objects.equal(_productId, entitlement._productId) && Objects.equal(_accessTicket, entitlement._accessTicket);
        }

        return result;
    }

    // endregion Getters / Setters

    // ************************************************************************* //
    // Getters / Setters (Thread-Safe)
    // ************************************************************************* //
    // region Getters / Setters (Thread-Safe)

    public String getProductId() {
        _readLock.lock();
        try {
            return _productId;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAccessTicket() {
        _readLock.lock();
        try {
            return _accessTicket;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSignature() {
        _readLock.lock();
        try {
            return _signature;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSigningKeyId() {
        _readLock.lock();
        try {
            return _signingKeyId;
        } finally {
            _readLock.unlock();
        }
    }

    public List<String> getSources() {
        _readLock.lock();
        try {
            if (_sources != null) {
                // Each call returns a new list, so callers can change it without touching the
                // stored column; "print,web" gives [print, web].
                return Lists.newArrayList(Splitter.on(',').split(_sources));
            }

            return new ArrayList<String>();
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isExpired() {
        _readLock.lock();
        try {
            long currentTime = System.currentTimeMillis();
            // The entitlement counts as expired only when strictly more than _duration ms have
            // passed: with _timeStamp 1000 and _duration 500, time 1500 is still valid and 1501 is
            // expired.
            return currentTime - _timeStamp > _duration;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void postConstruct() {
        // Objects without an access ticket are not marked, so shouldPostConstruct keeps returning
        // true for them.
        if (isEntitlement()) {
            _hasPostConstructed = true;

            try {
                ModelObjectCache objectCache = (ModelObjectCache) getDao().getObjectCache();
                // Registers this instance in the cache under its product id; if getting the DAO
                // fails, the error is only logged and the object still counts as post-constructed.
                objectCache.silentPut(Entitlement.class, _productId, this);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Entitlement to the ModelObjectCache");
            }
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    public void persist() {
        if (isEntitlement()) {
            // The read lock keeps fields from changing while the row is written, and
            // _persistenceLock then stops two concurrent persist calls on this instance from
            // overlapping.
            _readLock.lock();
            try {
                synchronized (_persistenceLock) {
                    try {
                        getDao().createOrUpdate(this);
                    } catch (SQLException e) {
                        // Failures, including failure to create the DAO, are logged and swallowed,
                        // so callers get no signal that the save failed.
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist entitlement to database");
                    }
                }
            } finally {
                _readLock.unlock();
            }
        }
    }

    public void unpersist() {
        if (isEntitlement()) {
            // The write lock shuts out all readers and persist calls while the row is deleted.
            _writeLock.lock();
            try {
                synchronized (_persistenceLock) {
                    try {
                        getDao().delete(this);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove entitlement from database");
                    }
                }
            } finally {
                _writeLock.unlock();
            }
        }
    }

    // endregion Getters / Setters (Thread-Safe)
}
