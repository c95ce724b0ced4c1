/*
 * Singleton factory that creates an AuthenticationHandler for a fragment and fills its injected
 * fields from the application graph before returning it.
 */
package com.cytaza.android2.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory {

    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public AuthenticationHandlerFactory() { }

    public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment authFragment) {
        AuthenticationHandler handler = new AuthenticationHandler(authFragment);
        _applicationGraph.inject(handler);
        return handler;
    }
}
