/*
 * Stand-in for the in-app billing library. Not the real store: it answers unpaid, no payment can
 * be made through it, and only a test in this package can give it an owned subscription.
 */
package vn.softtech.server.inappv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingProcessor {
    /**
     * Request code of the purchase flow; MainAutoReplyActivity hands results on it back here.
     */
    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    private static final int BILLING_UNAVAILABLE = 3;

    /**
     * Subscriptions the store account owns, by product id, shared by every processor in the
     * process. Nothing in the stand-in adds to it; a test in this package may.
     */
    static final Map<String, TransactionDetails> ownedSubscriptions = new LinkedHashMap<>();

    private final IBillingHandler handler;
    private boolean initialized;
    private boolean released;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    initialized = true;
                    BillingProcessor.this.handler.onBillingInitialized();
                }
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /**
     * True from the posted onBillingInitialized until release.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>(ownedSubscriptions.keySet());
    }

    public boolean isSubscribed(String productId) {
        return ownedSubscriptions.containsKey(productId);
    }

    /**
     * Null when the subscription is not owned.
     */
    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return ownedSubscriptions.get(productId);
    }

    /**
     * No store can take the payment here: as the store's own purchase screen would, the stand-in
     * tells the user so in a Toast; the handler gets onBillingError and nothing is bought.
     */
    public boolean subscribe(Activity activity, String productId) {
        String answer = "No store is available to take the payment for " + productId + ".";
        Toast.makeText(activity, answer, Toast.LENGTH_LONG).show();
        handler.onBillingError(BILLING_UNAVAILABLE, new IllegalStateException(answer));
        return false;
    }

    /**
     * Takes results on its own request code. The stand-in never starts a purchase flow, so such a
     * result completes no purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == PURCHASE_FLOW_REQUEST_CODE;
    }

    public void release() {
        released = true;
        initialized = false;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
