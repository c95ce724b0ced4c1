package com.cytaza.android2.auth;

import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;

/**
 * Defines a contract for classes that provide authentication support to an application.
 */
public interface AuthenticationProvider {

    /**
     * Gets a value indicating whether the application user is currently authenticated.
     */
    boolean isAuthenticated();

    /**
     * Gets the signal which can be used to receive notification when properties of this AuthenticationProvider change.
     */
    Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();

    /**
     * Gets a value indicating whether the Viewer offers authentication support.
     */
    boolean isAuthenticationEnabled();

    /**
     * Attempts to authenticate the user with the given credentials.
     */
    boolean authenticate(String user, String pass, String domain) throws Exception;

    /**
     * Prepare the auth provider for logging out.
     */
    void logout();

}
