// Stand-in for the outside sign-in SDK, which no registry serves: the one signed-in state (local session) behind both managers.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdobeAuthManager {
    private static final AdobeAuthManager _sharedAuthManager = new AdobeAuthManager();
    private final List<IAdobeAuthLogoutObserver> _logoutClients = new CopyOnWriteArrayList<IAdobeAuthLogoutObserver>();
    private AdobeAuthUserProfile _profile = null;
    private String _accessToken = null;

    public static AdobeAuthManager sharedAuthManager() { return _sharedAuthManager; }

    public synchronized boolean isAuthenticated() { return _profile != null; }
    public synchronized AdobeAuthUserProfile getUserProfile() { return _profile; }
    synchronized String getAccessToken() { return _accessToken; }

    public void registerLogoutClient(IAdobeAuthLogoutObserver client) { if (client != null && !_logoutClients.contains(client)) _logoutClients.add(client); }
    public void unregisterLogoutClient(IAdobeAuthLogoutObserver client) { _logoutClients.remove(client); }

    /** Starts a local session: a fixed local profile and a fresh token that no server knows, so it grants nothing. */
    public synchronized void signInLocalSession() {
        if (_profile != null) return;
        _profile = new AdobeAuthUserProfile("local-user", "Local user", "");
        _accessToken = "local-" + UUID.randomUUID();
    }

    /** Ends the session and tells the logout observers. */
    public void signOut() {
        synchronized (this) {
            _profile = null;
            _accessToken = null;
        }
        for (IAdobeAuthLogoutObserver client : _logoutClients) client.onSuccess();
    }
}
