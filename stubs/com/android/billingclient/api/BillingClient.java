// Stand-in for Google Play Billing (com.android.billingclient), which cannot run here: only the
// members NativeBillingPlugin calls. See PlayStore for what it knows and how a flow ends.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports setup finished with code 0 at once, on the calling thread, and never fails,
        // unlike Play Billing, which binds to the Play Store service and calls back later; the
        // query methods below also answer before they return.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    public void endConnection() { ready = false; }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), new ArrayList<>(PlayStore.owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayStore.products.get(product.productId);
            if (details != null && "subs".equals(product.productType)) found.add(details);
        }
        responseListener.onProductDetailsResponse(new BillingResult(0, ""), new QueryProductDetailsResult(found));
    }

    /** Opens the flow, which stays open until PlayStore ends it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(-1, "Billing service disconnected");
        PlayStore.lastFlow = params;
        PlayStore.listener = listener;
        return new BillingResult(0, "");
    }
}
