package com.cytaza.android2.entitlement;

/**
 * An offer for sale shown on the paywall, as the entitlement service lists it. The id is the
 * store product id that a purchase is made for.
 */
public class Offer {

    public String id = null;
    public String label = null;
    public String description = null;
    public String price = null;
}
