package com.cytaza.android2.entitlement;

import java.util.HashMap;

/**
 * Response object containing details of a Content Visibility API response
 */
public class ContentVisibilityResponse extends EntitlementResponse {

    public long timestamp = 0;
    /**
     * Starts at -1, unlike timestamp, so an unset duration is told apart from a zero one.
     */
    public long duration = -1;
    public String hash = null;
    public HashMap<String, Boolean> contentVisibilityMap = null;
}
