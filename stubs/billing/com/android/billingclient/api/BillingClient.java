/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which no
 * registry here serves; the billing service itself is not rebuilt. It does a client's work with
 * the members this app calls: the setup listener is called, queries answer through their
 * listeners, a billing flow returns through the PurchasesUpdatedListener. It answers unpaid: the
 * catalogue holds the app's two SKUs with a title and a price, nothing is owned, and a flow ends
 * as cancelled unless a test's own call to addTestPurchase has paid for that SKU.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's products: SKU to {title, price}. */
    static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();
    static {
        CATALOGUE.put("com.tordevan.audioglow.strings_visualization", new String[]{"Visualization pack A", "$1.99"});
        CATALOGUE.put("com.tordevan.audioglow.visualizationspackb", new String[]{"Visualization pack B", "$2.99"});
    }
    /** SKUs that a test has paid for; a flow for one of them ends in a purchase. */
    private static final List<String> paid = Collections.synchronizedList(new ArrayList<>());
    /** Purchases this store has made, by token. */
    private static final Map<String, Purchase> purchases = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Test hook: the next billing flow for this SKU is paid. */
    public static void addTestPurchase(String sku) {
        paid.add(sku);
    }

    /** Test hook: forgets every payment and purchase. */
    public static void resetTestStore() {
        paid.clear();
        purchases.clear();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        synchronized (purchases) {
            return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK, ""), new ArrayList<>(purchases.values()));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            String[] product = CATALOGUE.get(sku);
            if (product != null) details.add(new SkuDetails(sku, params.type, product[0], product[1]));
        }
        responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult result;
        List<Purchase> bought = null;
        if (!ready) {
            result = BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else if (ownedSku(sku)) {
            result = BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else if (paid.remove(sku)) {
            Purchase purchase = new Purchase(sku, "token-" + sku + "-" + System.nanoTime());
            purchases.put(purchase.getPurchaseToken(), purchase);
            result = BillingResult.of(BillingResponseCode.OK, "");
            bought = new ArrayList<>(Collections.singletonList(purchase));
        } else {
            result = BillingResult.of(BillingResponseCode.USER_CANCELED, "Payment not completed");
        }
        listener.onPurchasesUpdated(result, bought);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = purchases.get(params.purchaseToken);
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token"));
            return;
        }
        purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.OK, ""));
    }

    private static boolean ownedSku(String sku) {
        synchronized (purchases) {
            for (Purchase purchase : purchases.values()) if (purchase.getSku().equals(sku)) return true;
        }
        return false;
    }
}
