/*
 * Operation that logs out through the injected AuthenticationProvider. Its adapter can construct
 * it directly.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void>
{
	@Inject
	AuthenticationProvider _authenticationProvider;

	protected SignOutOperation()
	{
		super(true);
	}

	@Override
	protected void doWork() throws Throwable
	{
		_authenticationProvider.logout();
	}

}
