package com.cytaza.android2.persistence;

import java.sql.SQLException;

/**
 * An object stored through ORMLite. ModelObjectCache injects and post-constructs every Persistent
 * object that ORMLite rebuilds from a row, unless shouldPostConstruct says it already ran.
 */
public interface Persistent
{
	/**
	 * Runs once after injection, for new objects and for objects read back from the database.
	 */
	void postConstruct();

	boolean shouldPostConstruct();

	/**
	 * Writes the object's row if it has changed since it was last written.
	 */
	void persist() throws SQLException;
}
