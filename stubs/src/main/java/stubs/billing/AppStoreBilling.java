// Stand-in for the app-store billing service (the store app's in-app billing on the device).
// It takes no money and answers every purchase BILLING_UNAVAILABLE, so it never yields a
// purchase or a receipt and paid content stays locked. Only test code may switch it to paid,
// through the package-private setPaid, from a test class in this package.
package stubs.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppStoreBilling {

    /** Result codes of the store's billing API. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** A purchase the store holds for this device's store account. */
    public static final class Purchase {
        public final String productId;
        public final String orderId;
        public final String purchaseToken;
        public final String purchaseData;
        public final String signature;

        Purchase(String productId, String orderId, String purchaseToken, String purchaseData, String signature) {
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseToken = purchaseToken;
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

    /** Receives the end of a purchase flow. */
    public interface PurchaseListener {
        void onPurchaseFinished(int result, Purchase purchase);
    }

    private static final AppStoreBilling INSTANCE = new AppStoreBilling();

    public static AppStoreBilling getInstance() {
        return INSTANCE;
    }

    private boolean _paid = false;
    private final Map<String, Purchase> _owned = new LinkedHashMap<String, Purchase>();

    private AppStoreBilling() {
    }

    /** Test code only: a paid store completes purchases; back to unpaid forgets them. */
    synchronized void setPaid(boolean paid) {
        _paid = paid;
        if (!paid) {
            _owned.clear();
        }
    }

    public synchronized boolean isBillingSupported() {
        return _paid;
    }

    /**
     * Buys a product. The real store shows its own screen and answers through onActivityResult;
     * this stand-in shows none and answers the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String productId, int requestCode, PurchaseListener listener) {
        int result;
        Purchase purchase = null;
        synchronized (this) {
            if (!_paid) {
                result = RESULT_BILLING_UNAVAILABLE;
            } else if (_owned.containsKey(productId)) {
                result = RESULT_ITEM_ALREADY_OWNED;
            } else {
                String token = UUID.randomUUID().toString();
                String orderId = "stand-in." + UUID.randomUUID();
                String data = String.format("{\"orderId\":\"%s\",\"productId\":\"%s\",\"purchaseTime\":%d,\"purchaseToken\":\"%s\"}",
                        orderId, productId, System.currentTimeMillis(), token);
                // Unsigned: a stand-in holds no store key, so no server can verify this purchase.
                purchase = new Purchase(productId, orderId, token, data, null);
                _owned.put(productId, purchase);
                result = RESULT_OK;
            }
        }
        listener.onPurchaseFinished(result, purchase);
    }

    /** Shows no screen, so no activity result belongs to it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public synchronized List<Purchase> getPurchases() {
        return new ArrayList<Purchase>(_owned.values());
    }
}
