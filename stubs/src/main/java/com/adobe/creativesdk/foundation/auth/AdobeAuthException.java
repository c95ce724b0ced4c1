// Stand-in for the outside sign-in SDK, which no registry serves: a sign-in error.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthException extends Exception {
    public AdobeAuthException(String message) {
        super(message);
    }
}
