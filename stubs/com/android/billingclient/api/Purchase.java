// Stand-in for Google Play Billing (com.android.billingclient), which cannot run here: only the
// members NativeBillingPlugin calls. See PlayStore for what it knows and how a flow ends.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    final List<String> products;
    final String purchaseToken;
    final int purchaseState;

    /**
     * Built from fields, not from the library's JSON and signature.
     */
    Purchase(List<String> products, String purchaseToken, int purchaseState) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() { return products; }

    public String getPurchaseToken() { return purchaseToken; }

    /** 1 purchased, 2 pending, as PurchaseState has them. */
    public int getPurchaseState() { return purchaseState; }
}
