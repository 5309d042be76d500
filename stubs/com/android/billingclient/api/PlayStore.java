// Stand-in for Google Play Billing (com.android.billingclient), which cannot run here: only the
// members NativeBillingPlugin calls. See PlayStore for what it knows and how a flow ends.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store behind the stand-in: it knows only the products a test offers and owns nothing. An open
 * billing flow ends when the user closes it, unpaid (closeFlow); only a test's own payFlow makes
 * it a purchase.
 */
public final class PlayStore {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static BillingFlowParams lastFlow;
    static PurchasesUpdatedListener listener;

    private PlayStore() {}

    /** Offers a subscription with one offer whose pricing phases are given as price, period pairs. */
    public static void offer(String productId, String... pricesAndPeriods) {
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        for (int i = 0; i + 1 < pricesAndPeriods.length; i += 2) {
            phases.add(new ProductDetails.PricingPhase(pricesAndPeriods[i], pricesAndPeriods[i + 1]));
        }
        products.put(productId, new ProductDetails(productId, List.of(
            new ProductDetails.SubscriptionOfferDetails("offer-" + productId, new ProductDetails.PricingPhases(phases)))));
    }

    public static boolean flowOpen() { return listener != null; }

    /** The user closes the open flow without paying. */
    public static void closeFlow() {
        end().onPurchasesUpdated(new BillingResult(1, "User canceled"), null);
    }

    /** The user pays the open flow: the new purchase replaces the one the flow updates. */
    public static void payFlow() {
        BillingFlowParams params = lastFlow;
        PurchasesUpdatedListener flowListener = end();
        if (params.subscriptionUpdateParams != null) {
            owned.removeIf(purchase -> purchase.purchaseToken.equals(params.subscriptionUpdateParams.oldPurchaseToken));
        }
        Purchase purchase = new Purchase(List.of(params.productDetailsParamsList.get(0).productDetails.getProductId()), UUID.randomUUID().toString(), 1);
        owned.add(purchase);
        flowListener.onPurchasesUpdated(new BillingResult(0, ""), List.of(purchase));
    }

    private static PurchasesUpdatedListener end() {
        if (listener == null) throw new IllegalStateException("no billing flow is open");
        PurchasesUpdatedListener open = listener;
        listener = null;
        return open;
    }

    /** The old purchase token that the last flow replaces, or null. */
    public static String lastReplacedToken() {
        return lastFlow == null || lastFlow.subscriptionUpdateParams == null ? null : lastFlow.subscriptionUpdateParams.oldPurchaseToken;
    }

    /** The old product and replacement mode of the last flow, as "product/mode", or null. */
    public static String lastReplacement() {
        if (lastFlow == null) return null;
        BillingFlowParams.ProductDetailsParams.SubscriptionProductReplacementParams replacement = lastFlow.productDetailsParamsList.get(0).replacement;
        return replacement == null ? null : replacement.oldProductId + "/" + replacement.replacementMode;
    }

    public static void clear() {
        products.clear();
        owned.clear();
        lastFlow = null;
        listener = null;
    }
}
