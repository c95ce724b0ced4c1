/*
 * Operation that passes a username, password and token to the injected AuthenticationProvider. The
 * provider is set by the members injector after construction.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void>
{
	private final String _username;
	private final String _password;
	private final String _token;

	@Inject
	AuthenticationProvider _authenticationProvider;

	protected SignInOperation(final String username, final String password, final String token)
	{
		super(true);
		_username = username;
		_password = password;
		_token = token;
		// This assignment follows the super call, so whatever the Operation constructor left in
		// this field is replaced and the sign-in becomes cancelable.
		_isCancelable = true;
	}

	@Override
	protected void doWork() throws Throwable
	{
		_authenticationProvider.authenticate(_username, _password, _token);
	}

}
