// Stand-in for the outside sign-in SDK, which no registry serves: told when a logout ends.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

public interface IAdobeAuthLogoutObserver {
    void onSuccess();
    void onError(AdobeAuthException e);
}
