package com.cytaza.android2.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory capable of creating progress indicators during the authentication process.
 */
@Singleton
public class AuthProgressDialogFactory {

    @Inject
    public AuthProgressDialogFactory() {
    }

    /**
     * Creates an authentication progress dialog.
     * 
     * @return A new progress dialog
     */
    public AuthProgressDialog createAuthProgressDialog() {
        // Every call returns a new dialog and nothing is cached, so each show needs its own
        // instance.
        return new AuthProgressDialog();
    }
}
