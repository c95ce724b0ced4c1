// Stand-in for the outside sign-in SDK, which no registry serves: the identity service environment.
package com.adobe.creativesdk.foundation.internal.auth;

public enum AdobeAuthIMSEnvironment { AdobeAuthIMSEnvironmentStageUS }
