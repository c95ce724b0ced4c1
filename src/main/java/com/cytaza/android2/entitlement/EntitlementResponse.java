package com.cytaza.android2.entitlement;

/**
 * Base of the parsed responses from the entitlement service. A refused request answers this
 * alone, carrying the name of a ViewerExceptionCode (e.g. INVALID_PURCHASE).
 */
public class EntitlementResponse {

    public String errorCode = null;
}
