package stubs.billing;

/**
 * Test code only: switches the billing stand-in to paid (and back), through its package-private
 * setPaid.
 */
public final class PaidStore {

    private PaidStore() {
    }

    public static void setPaid(boolean paid) {
        AppStoreBilling.getInstance().setPaid(paid);
    }
}
