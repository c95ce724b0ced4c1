// Stand-in for the outside sign-in SDK, which no registry serves: hands out the local session's token (null when signed out).
package com.adobe.creativesdk.foundation.internal.auth;

import android.util.Log;

public class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService _sharedInstance = new AdobeAuthIdentityManagementService();
    private volatile AdobeAuthIMSEnvironment _environment = null;

    public static AdobeAuthIdentityManagementService getSharedInstance() { return _sharedInstance; }

    public void setEnvironment(AdobeAuthIMSEnvironment environment) {
        _environment = environment;
        Log.d("SignInStandIn", "environment " + environment);
    }

    public String getAccessToken() { return AdobeAuthManager.sharedAuthManager().getAccessToken(); }
}
