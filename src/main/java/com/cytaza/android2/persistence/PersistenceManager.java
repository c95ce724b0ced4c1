package com.cytaza.android2.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the ORMLite DAOs of the persisted model classes, all on the one ApplicationOpenHelper
 * connection. Every DAO shares the ModelObjectCache, so a row is one object in memory (the model
 * classes cast getObjectCache() to ModelObjectCache), and its table is created on first use,
 * because ApplicationOpenHelper.onCreate creates none.
 */
@Singleton
public class PersistenceManager
{
	private final ApplicationOpenHelper _openHelper;
	private final ModelObjectCache _objectCache;

	@Inject
	public PersistenceManager(final ApplicationOpenHelper openHelper, final ModelObjectCache objectCache)
	{
		_openHelper = openHelper;
		_objectCache = objectCache;
	}

	public <T> Dao<T, String> createDao(final Class<T> clazz) throws SQLException
	{
		return createDao(clazz, String.class);
	}

	/**
	 * For the entity classes; typeName is the type part of their ids ("Article" in
	 * "Article::::selfHref") and only names the table in the log.
	 */
	public <T> Dao<T, String> createDao(final Class<T> clazz, final String typeName) throws SQLException
	{
		DpsLog.d(DpsLogCategory.DATABASE, "Opening the %s table", typeName);
		return createDao(clazz, String.class);
	}

	public synchronized <T, ID> Dao<T, ID> createDao(final Class<T> clazz, final Class<ID> idClass) throws SQLException
	{
		final ConnectionSource connectionSource = _openHelper.getConnectionSource();
		final Dao<T, ID> dao = DaoManager.createDao(connectionSource, clazz);
		TableUtils.createTableIfNotExists(connectionSource, clazz);
		if (dao.getObjectCache() != _objectCache)
		{
			dao.setObjectCache(_objectCache);
		}
		return dao;
	}

	/**
	 * Deletes every row of the class's table and drops its objects from the cache.
	 */
	public synchronized void clearTable(final Class<?> clazz) throws SQLException
	{
		TableUtils.clearTable(_openHelper.getConnectionSource(), clazz);
		_objectCache.clear(clazz);
	}
}
