/* Stand-in for Play Billing's SkuDetails (see BillingClient): a product of the store's catalogue. */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku, type, title, price;

    SkuDetails(String sku, String type, String title, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
