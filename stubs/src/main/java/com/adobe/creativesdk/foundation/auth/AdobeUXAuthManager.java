// Stand-in for the outside sign-in SDK, which no registry serves: opens no UI; login starts the local session, logout ends it.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

public class AdobeUXAuthManager {
    private static final AdobeUXAuthManager _sharedAuthManager = new AdobeUXAuthManager();

    public static AdobeUXAuthManager getSharedAuthManager() { return _sharedAuthManager; }

    public boolean isAuthenticated() { return AdobeAuthManager.sharedAuthManager().isAuthenticated(); }

    public AdobeAuthUserProfile getUserProfile() { return AdobeAuthManager.sharedAuthManager().getUserProfile(); }

    public void login(AdobeAuthSessionLauncher launcher) {
        AdobeAuthManager.sharedAuthManager().signInLocalSession();
        AdobeAuthSessionHelper.deliverLoginResult(launcher._requestCode, Activity.RESULT_OK);
    }

    public void logout() {
        AdobeAuthManager.sharedAuthManager().signOut();
        AdobeAuthSessionHelper.reportStatus(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut);
    }
}
