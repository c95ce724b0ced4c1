// Stand-in for the outside sign-in SDK, which no registry serves: the app's client credentials.
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {
    String getClientID();
    String getClientSecret();
}
