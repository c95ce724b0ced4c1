/*
 * Stores a master account (id, title, permissions and publications) as a table row through a
 * shared DAO. Static injection supplies the PersistenceManager that builds the DAO, and instance
 * injection supplies the executor for background saves. postConstruct places the instance in the
 * DAO's object cache. persist writes the row at most once per instance, under a read lock and a
 * class-wide database monitor. Sorting compares titles without regard to case.
 */
package com.cytaza.android2.model.preflight;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount> {

	/**
	 * Must be injected before getDao is first called, otherwise createDao is called on null.
	 */
	static @Inject PersistenceManager _persistenceManager;
	static Dao<MasterAccount, String> _dao = null;
	public static Dao<MasterAccount, String> getDao() throws SQLException {
		// Created lazily on first use and then shared by every instance.
		if (_dao == null) {
			_dao = _persistenceManager.createDao(MasterAccount.class);
		}
		return _dao;
	}
	
	@Inject BackgroundExecutor _executor;

	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();


	@DatabaseField(columnName = "id", id = true)
	private String _id;
	
	@DatabaseField(columnName = "title")
	private String _title;
	
	/**
	 * Stored as a serialized blob, so list elements must be Serializable; PreflightPublication
	 * supplies its own writeObject and readObject.
	 */
	@DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
	private ArrayList<String> _permissions;

	@DatabaseField(columnName = "publications", dataType = DataType.SERIALIZABLE)
	private ArrayList<PreflightPublication> _publications;

	private boolean _hasPostConstructed = false;
	/**
	 * Once set it is never cleared here, so later changes to this object are not written by
	 * persist.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	/**
	 * Static monitor that puts createOrUpdate calls from all instances in order.
	 */
	public final static Object DATABASE_LOCK = new Object();
	
	public String getTitle() {
		return _title;
	}

	public List<String> getPermissions() {
		return _permissions;
	}

	public List<PreflightPublication> getPublications() {
		return _publications;
	}
	
	public MasterAccount() {
	}

	public MasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications) {
		this._id = id;
		this._title = title;
		this._permissions = permissions;
		this._publications = publications;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		try {
			// The cast requires that the DAO was given a ModelObjectCache; silentPut keys the
			// entry by class and _id.
			ModelObjectCache objectCache = (ModelObjectCache) getDao().getObjectCache();
			objectCache.silentPut(MasterAccount.class, _id, this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an MasterAccount to the ModelObjectCache");
		}		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	public void persist() throws SQLException {
		_readLock.lock();
		try {
			// getAndSet lets only the first caller write; if createOrUpdate then throws, the flag
			// stays true and later calls do not retry.
			if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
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
		// Errors are logged and not passed back, so callers cannot tell whether the write failed.
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist account [%s]", _id);
				}
			}
		});
	}

	@Override
	public int compareTo(MasterAccount another) {
		// Case-insensitive, so "alpha" and "Alpha" compare as equal; a null title throws
		// NullPointerException.
		return _title.compareToIgnoreCase(another._title);
	}
}
