package com.cytaza.android2.purchasing;

/**
 * Proof of a store purchase, sent as is to the entitlement service, which checks it with the
 * store before it grants an entitlement.
 */
public class Receipt {

    public String productId = null;
    public String orderId = null;
    public String purchaseToken = null;
    /**
     * The purchase record as the store signed it, with its signature.
     */
    public String purchaseData = null;
    public String signature = null;
}
