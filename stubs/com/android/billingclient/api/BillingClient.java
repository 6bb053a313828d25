/*
 * Stand-in for Google Play billing: records each purchase flow and its order in the Android log (tag "Billing")
 * and answers unpaid. Only a test's own call to setPaidForTest makes it answer paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.util.Log;

public class BillingClient {
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid, String message);
    }

    private static boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public static void launchBillingFlow(Activity activity, String productId, String productName, double price,
                                         String orderId, String extras, PurchaseListener listener) {
        Log.i("Billing", "launchBillingFlow productId=" + productId + " productName=" + productName
                + " price=" + price + " orderId=" + orderId + " extras=" + extras);
        // Answers synchronously inside the call, unlike Google Play Billing, whose result arrives
        // later through a PurchasesUpdatedListener.
        listener.onPurchaseResult(paid, paid ? "paid" : "billing unavailable: not paid");
    }
}
