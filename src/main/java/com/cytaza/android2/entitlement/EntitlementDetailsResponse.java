package com.cytaza.android2.entitlement;

import java.util.ArrayList;
import java.util.List;

/**
 * ****************************************************************************
 * <p/>
 * Represents the parsed response from an Entitlements Details request to an Access Service.
 * <p/>
 * ****************************************************************************
 */
public class EntitlementDetailsResponse extends EntitlementResponse {

    /**
     * Starts as an empty list, so callers can iterate it without a null check.
     */
    public List<EntitlementDescriptor> entitlements = new ArrayList<EntitlementDescriptor>();

}
