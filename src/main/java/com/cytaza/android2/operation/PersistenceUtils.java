/*
 * An empty singleton that Dagger can construct and inject; it holds no state.
 */
package com.cytaza.android2.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils
{
	@Inject
	public PersistenceUtils()
	{
	}
}
