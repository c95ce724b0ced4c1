package com.cytaza.android2.entitlement;

/**
 * Represents the parsed response from an entitlement request to the direct entitlement server.
 */
public class DirectEntitlementResponse {

    /**
     * -1 means no HTTP status was parsed or recorded.
     */
    public int httpResponseCode = -1;
    public String token = null;
    public String errorCode = null;

}
