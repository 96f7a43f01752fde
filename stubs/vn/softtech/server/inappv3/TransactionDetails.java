/*
 * Stand-in for the billing library's purchase record. Not the real store: only a test in this
 * package can make one.
 */
package vn.softtech.server.inappv3;

import java.util.Date;

public class TransactionDetails {
    final String productId;
    final Date purchaseTime;

    TransactionDetails(String productId, Date purchaseTime) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public String toString() {
        return "TransactionDetails{productId=" + productId + ", purchaseTime=" + purchaseTime + "}";
    }
}
