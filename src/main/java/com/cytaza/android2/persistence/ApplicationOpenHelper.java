/*
 * Opens the app's SQLite database through OrmLite at schema version 25. A static counter makes
 * sure only one helper is ever built. onCreate builds no tables, and onUpgrade passes the old and
 * new version numbers to the injected UpgradeHelper.
 */
package com.cytaza.android2.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.cytaza.android2.R;
import com.cytaza.android2.persistence.datatypes.OperationType;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "com.cytaza.android2.db";
	private static final int DATABASE_VERSION = 25;
	/**
	 * Counts live constructions for the whole process; it goes down only when a construction is
	 * rejected.
	 */
	private static final AtomicInteger _instanceCount = new AtomicInteger(0);
	@Inject
	UpgradeHelper _upgradeHelper;
	
	@Inject
	public ApplicationOpenHelper(final Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		// On the first build the counter goes from 0 to 1 and passes. On a second build it reaches
		// 2, is set back to 1, and the constructor throws.
		if (_instanceCount.incrementAndGet() != 1)
		{
			_instanceCount.decrementAndGet();
			throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
		}
		
		// Register data persisters
		DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
	}
	
	@Override
	public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource)
	{
        //
        // We do not create the tables on the first run of the application.
        //
	}
	
	@Override
	public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion)
	{
		// _upgradeHelper is set by field injection after the constructor, so this relies on the
		// database being opened only after injection.
		_upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
	}
}
