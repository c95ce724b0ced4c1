package com.cytaza.android2.entitlement;

import java.util.List;

/**
 * ****************************************************************************
 * <p/>
 * Represents a raw entitlement descriptor found returned from an Access Service
 * or the persisted Entitlement Store.
 * <p/>
 * ****************************************************************************
 */
public class EntitlementDescriptor {

    // ************************************************************************* //
    // Fields
    // ************************************************************************* //
    // region Fields

    public String productId = null;
    /**
     * Entitlement stores a null or empty list as having no sources.
     */
    public List<String> sources = null;
    public String subscriberId = null;
    public String subscriberType = null;
    /**
     * Entitlement.isExpired treats duration and timeStamp as milliseconds against the current
     * clock.
     */
    public long duration = 0;
    public long timeStamp = 0;
    public String accessTicket = null;
    public String signature = null;
    public String signingKeyId = null;

    // endregion Fields

}
