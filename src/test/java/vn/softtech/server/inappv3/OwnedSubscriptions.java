package vn.softtech.server.inappv3;

import java.util.Date;

/**
 * Test-only: gives the billing stand-in's account a subscription, or takes them all away.
 */
public final class OwnedSubscriptions {
    private OwnedSubscriptions() {
    }

    public static void grant(String productId) {
        BillingProcessor.ownedSubscriptions.put(productId, new TransactionDetails(productId, new Date()));
    }

    public static void clear() {
        BillingProcessor.ownedSubscriptions.clear();
    }
}
