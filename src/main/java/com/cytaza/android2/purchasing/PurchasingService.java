/*
 * Turns the store billing's callback-driven purchase into a blocking call. purchase claims the
 * pending slot with its result holder and latch, starts the store flow and waits on the latch.
 * finish can be reached from the store listener, from the unsupported-billing path or from
 * cancelPurchases; it fills the holder once and releases the waiter. The finally block then clears
 * the pending fields so the next purchase can start. handleActivityResult forwards results
 * carrying the purchase request code to the billing, which can then call the listener.
 */
package com.cytaza.android2.purchasing;

import android.app.Activity;
import android.content.Intent;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

import stubs.billing.AppStoreBilling;

/**
 * Buys products through the app store's billing. One purchase runs at a time; the store answers
 * through a listener (or onActivityResult), and a purchase waits for that answer.
 */
@Singleton
public class PurchasingService {

    public enum Response {
        OK, USER_CANCELED, BILLING_UNAVAILABLE, ITEM_ALREADY_OWNED, ERROR
    }

    public static class PurchaseResponse {
        public Response response = null;
        public Receipt receipt = null;
    }

    /**
     * handleActivityResult claims only results with this code; results with any other code return
     * false without reaching the billing.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;

    /**
     * Fetched once when the service is built; purchases, receipts and activity results all go
     * through this same instance.
     */
    private final AppStoreBilling _billing = AppStoreBilling.getInstance();
    private PurchaseResponse _pending = null;
    private CountDownLatch _pendingLatch = null;

    @Inject
    public PurchasingService() {
    }

    /**
     * Blocks until the store answers or cancelPurchases is called. The receipt is set only for
     * OK.
     */
    public PurchaseResponse purchase(Activity activity, String productId) throws InterruptedException {
        final PurchaseResponse result = new PurchaseResponse();
        final CountDownLatch latch = new CountDownLatch(1);
        // Checking and claiming the pending slot happen under one lock, so two concurrent
        // purchases cannot both start; the second gets ERROR at once and never touches the
        // billing.
        synchronized (this) {
            if (_pending != null) {
                DpsLog.w(DpsLogCategory.PURCHASING, "A purchase is already running; %s refused", productId);
                result.response = Response.ERROR;
                return result;
            }
            _pending = result;
            _pendingLatch = latch;
        }
        try {
            if (!_billing.isBillingSupported()) {
                // This runs before the await below, and it has already counted the latch down, so
                // the await returns immediately.
                finish(result, Response.BILLING_UNAVAILABLE, null);
            } else {
                _billing.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, new AppStoreBilling.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(int code, AppStoreBilling.Purchase purchase) {
                        // The receipt is built only for RESULT_OK; a code that toResponse does not
                        // know becomes ERROR with no receipt.
                        finish(result, toResponse(code), code == AppStoreBilling.RESULT_OK ? toReceipt(purchase) : null);
                    }
                });
            }
            // If this wait is interrupted, the InterruptedException still passes through the
            // finally block, which frees the pending slot for the next purchase.
            latch.await();
        } finally {
            // After this, a late listener callback for this purchase no longer matches _pending,
            // so finish ignores it.
            synchronized (this) {
                _pending = null;
                _pendingLatch = null;
            }
        }
        DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of %s: %s", productId, result.response);
        return result;
    }

    /**
     * The receipts of every purchase the store holds for this device.
     */
    public List<Receipt> getReceipts() {
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (AppStoreBilling.Purchase purchase : _billing.getPurchases()) {
            receipts.add(toReceipt(purchase));
        }
        return receipts;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The short-circuit keeps results with other request codes away from the billing.
        return requestCode == PURCHASE_REQUEST_CODE && _billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ends a waiting purchase as cancelled, e.g. when its activity goes away.
     */
    public synchronized void cancelPurchases() {
        if (_pending != null) {
            finish(_pending, Response.USER_CANCELED, null);
        }
    }

    private synchronized void finish(PurchaseResponse result, Response response, Receipt receipt) {
        // The identity check drops answers for a purchase that is no longer pending, and the null
        // check lets only the first answer count. For example, cancelPurchases followed by a late
        // store callback leaves USER_CANCELED in place.
        if (_pending == result && result.response == null) {
            result.response = response;
            result.receipt = receipt;
            // _pendingLatch is non-null here: _pending matched result, and both fields are set and
            // cleared together under this object's lock.
            _pendingLatch.countDown();
        }
    }

    private static Response toResponse(int code) {
        switch (code) {
            case AppStoreBilling.RESULT_OK:
                return Response.OK;
            case AppStoreBilling.RESULT_USER_CANCELED:
                return Response.USER_CANCELED;
            case AppStoreBilling.RESULT_BILLING_UNAVAILABLE:
                return Response.BILLING_UNAVAILABLE;
            case AppStoreBilling.RESULT_ITEM_ALREADY_OWNED:
                return Response.ITEM_ALREADY_OWNED;
            default:
                return Response.ERROR;
        }
    }

    private static Receipt toReceipt(AppStoreBilling.Purchase purchase) {
        Receipt receipt = new Receipt();
        receipt.productId = purchase.productId;
        receipt.orderId = purchase.orderId;
        receipt.purchaseToken = purchase.purchaseToken;
        receipt.purchaseData = purchase.purchaseData;
        receipt.signature = purchase.signature;
        return receipt;
    }
}
