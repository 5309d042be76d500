/*
 * Bridges Google Play subscription billing to the web layer through one BillingClient, which load
 * builds and handleOnDestroy closes. Product lookup, purchase and restore all go through
 * connected. It runs the action at once on a ready client and otherwise starts a connection first;
 * queryOwned builds on it to list owned subscriptions. A purchase launches the Play flow and parks
 * its call in purchaseCall. The client's purchase listener later settles that held call and
 * broadcasts purchasesChanged. Purchases reach JavaScript as token, product and state records
 * built by toJson.
 */
package com.solroto.mobile;

import com.android.billingclient.api.BillingClient;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@CapacitorPlugin(name = "NativeBilling")
public class NativeBillingPlugin extends Plugin {
    /**
     * Built in load and shared by every method; connected dereferences it directly, so methods
     * rely on load having run first.
     */
    private BillingClient billing;
    /**
     * The purchase call waiting for the purchase listener. It is only assigned on the UI thread
     * when it is null. It is cleared either by the listener or by a failed launch.
     */
    private PluginCall purchaseCall;

    /** Ensures the Billing connection is established before a call continues. */
    private void connected(final PluginCall call, final Runnable action) {
        // A ready client runs the action synchronously on the caller's thread.
        if (billing.isReady()) {
            action.run();
            return;
        }
        // Otherwise the action waits for setup, and a failed setup rejects the call without
        // running it. Each call that finds the client not ready starts its own connection attempt.
        billing.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
                // Only response code 0 counts as a successful setup.
                if (result.getResponseCode() == 0) {
                    action.run();
                    return;
                }
                call.reject("Google Play bağlantısı kurulamadı: " + result.getDebugMessage());
            }

            // Pending calls are not told about disconnects. The next call that finds the client
            // not ready reconnects through the check above.
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /** Loads the currently owned subscriptions from Google Play. */
    private void queryOwned(final PluginCall call, final Consumer<List<com.android.billingclient.api.Purchase>> callback) {
        // Only the subs product type is queried, so one-time products never appear. On success the
        // callback receives the list and must settle the call itself. On failure the call is
        // rejected and the callback is skipped.
        connected(call, () -> billing.queryPurchasesAsync(
            com.android.billingclient.api.QueryPurchasesParams.newBuilder().setProductType("subs").build(),
            (result, purchases) -> {
                if (result.getResponseCode() == 0) {
                    callback.accept(purchases);
                    return;
                }
                call.reject("Abonelikler alınamadı: " + result.getDebugMessage());
            }
        ));
    }

    /** Converts Google Play purchases into a list of tokens, products and states. */
    private JSArray toJson(List<com.android.billingclient.api.Purchase> purchases) {
        // Example: a purchase of product a with token t and state 1 becomes {purchaseToken: t,
        // products: [a], state: purchased}. Any state value other than 1 is reported as pending.
        JSArray result = new JSArray();
        for (com.android.billingclient.api.Purchase purchase : purchases) {
            JSArray products = new JSArray();
            // A purchase can cover several products, so every id is copied, not just the first.
            for (String productId : purchase.getProducts()) {
                products.put(productId);
            }
            result.put(new JSObject()
                .put("purchaseToken", purchase.getPurchaseToken())
                .put("products", products)
                .put("state", purchase.getPurchaseState() == 1 ? "purchased" : "pending"));
        }
        return result;
    }

    @Override
    protected void handleOnDestroy() {
        // The null check covers destruction before load has built the client.
        if (billing != null) billing.endConnection();
        super.handleOnDestroy();
    }

    @Override
    public void load() {
        // Every purchase update arrives in this listener. A successful update with a non-null list
        // is first broadcast to all listeners as purchasesChanged; after that the held
        // purchaseCall, if any, is settled.
        billing = BillingClient.newBuilder(getContext())
            .setListener((result, purchases) -> {
                if (result.getResponseCode() == 0 && purchases != null) {
                    notifyListeners("purchasesChanged", new JSObject().put("purchases", toJson(purchases)));
                }
                // The field is copied to a local and cleared before settling, so the same call
                // cannot be settled twice and the slot is free for the next purchase.
                PluginCall call = purchaseCall;
                if (call == null) return;
                purchaseCall = null;
                // Code 0 with purchases resolves with their records. Code 1 resolves with
                // cancelled true instead of rejecting. Every other case rejects, including code 0
                // with a null list.
                if (result.getResponseCode() == 0 && purchases != null) {
                    call.resolve(new JSObject().put("purchases", toJson(purchases)));
                } else if (result.getResponseCode() == 1) {
                    call.resolve(new JSObject().put("cancelled", true));
                } else {
                    call.reject("Google Play satın alma tamamlanamadı: " + result.getDebugMessage());
                }
            })
            .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection()
            .build();
    }

    @PluginMethod
    public void products(PluginCall call) {
        // The caller supplies both product ids on each call; if either is missing, nothing is
        // queried.
        String vip = call.getString("vip");
        String professional = call.getString("professional");
        if (vip == null || professional == null) {
            call.reject("Ürünler yapılandırılmadı.");
            return;
        }
        connected(call, () -> {
            List<com.android.billingclient.api.QueryProductDetailsParams.Product> products = new ArrayList<>();
            // Both ids go into one subs request; if vip and professional are equal, the same id is
            // listed twice.
            for (String id : Arrays.asList(vip, professional)) {
                products.add(com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("subs").build());
            }
            billing.queryProductDetailsAsync(
                com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, details) -> {
                    if (result.getResponseCode() != 0) {
                        call.reject("Google Play ürünleri alınamadı: " + result.getDebugMessage());
                        return;
                    }
                    JSArray items = new JSArray();
                    // Products without subscription offers are skipped, so the result can hold
                    // fewer than two items.
                    for (com.android.billingclient.api.ProductDetails product : details.getProductDetailsList()) {
                        List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
                        if (offers == null || offers.isEmpty()) continue;
                        // Only the first offer is read, and its last pricing phase supplies the
                        // price and period. For phases [trial, intro, regular], index size minus 1
                        // = 2 picks the regular phase.
                        List<com.android.billingclient.api.ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
                        com.android.billingclient.api.ProductDetails.PricingPhase phase = phases.get(phases.size() - 1);
                        items.put(new JSObject()
                            .put("productId", product.getProductId())
                            .put("price", phase.getFormattedPrice())
                            .put("period", phase.getBillingPeriod()));
                    }
                    call.resolve(new JSObject().put("products", items));
                }
            );
        });
    }

    @PluginMethod
    public void purchase(PluginCall call) {
        // productId must equal one of the two configured ids that the caller passes again.
        String productId = call.getString("productId");
        String accountId = call.getString("accountId");
        String vip = call.getString("vip");
        String professional = call.getString("professional");
        if (productId == null || (!productId.equals(vip) && !productId.equals(professional)) ||
            accountId == null || !accountId.matches("[0-9a-f]{64}")) {
            call.reject("Satın alma bilgileri geçersiz.");
            return;
        }
        // This early refusal is repeated on the UI thread, because calls can overlap during the
        // asynchronous queries below.
        if (purchaseCall != null) {
            call.reject("Bir satın alma zaten sürüyor.");
            return;
        }

        queryOwned(call, owned -> {
            com.android.billingclient.api.Purchase existing = null;
            String existingProduct = null;
            // The first owned subscription in state 1 that has at least one product is chosen as
            // the one to replace, and its first product id becomes the old product.
            for (com.android.billingclient.api.Purchase purchase : owned) {
                if (purchase.getPurchaseState() != 1 || purchase.getProducts().isEmpty()) continue;
                existing = purchase;
                existingProduct = purchase.getProducts().get(0);
                break;
            }
            // Buying the product that is already active is refused. A different active product
            // leads to a replacement flow instead.
            if (productId.equals(existingProduct)) {
                call.reject("Bu abonelik zaten etkin. Geri yüklemeyi kullan.");
                return;
            }

            com.android.billingclient.api.QueryProductDetailsParams.Product product = com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType("subs")
                .build();
            // Effectively final copies so the nested lambdas can capture them.
            final com.android.billingclient.api.Purchase previous = existing;
            final String previousProduct = existingProduct;
            billing.queryProductDetailsAsync(
                com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(product)).build(),
                (result, details) -> {
                    // An empty details list means Play returned nothing for this id, and it is
                    // handled like a failed query.
                    if (result.getResponseCode() != 0 || details.getProductDetailsList().isEmpty()) {
                        call.reject("Abonelik Google Play'de bulunamadı.");
                        return;
                    }
                    com.android.billingclient.api.ProductDetails item = details.getProductDetailsList().get(0);
                    List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> offers = item.getSubscriptionOfferDetails();
                    if (offers == null || offers.isEmpty()) {
                        call.reject("Aylık abonelik planı bulunamadı.");
                        return;
                    }
                    // The first offer's token selects the plan, which is the same offer whose
                    // price products reports.
                    com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.Builder productParams =
                        com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(item)
                            .setOfferToken(offers.get(0).getOfferToken());
                    com.android.billingclient.api.BillingFlowParams.Builder flow =
                        com.android.billingclient.api.BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(accountId);
                    // With an active subscription, both the old product id and its purchase token
                    // are supplied so the flow replaces it. The mode is 4 when moving to the
                    // professional product and 5 otherwise.
                    if (previous != null && previousProduct != null) {
                        // Replace the currently active subscription.
                        int mode = productId.equals(professional) ? 4 : 5;
                        productParams.setSubscriptionProductReplacementParams(com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.SubscriptionProductReplacementParams.newBuilder()
                            .setOldProductId(previousProduct)
                            .setReplacementMode(mode)
                            .build());
                        flow.setSubscriptionUpdateParams(com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(previous.getPurchaseToken())
                            .build());
                    }
                    flow.setProductDetailsParamsList(Arrays.asList(productParams.build()));
                    getActivity().runOnUiThread(() -> {
                        // A call that passed the first check while another was still querying
                        // is refused here, so the held call is never overwritten.
                        if (purchaseCall != null) {
                            call.reject("Bir satın alma zaten sürüyor.");
                            return;
                        }
                        // The slot is claimed before launching, so the purchase listener finds
                        // this call when the flow ends.
                        purchaseCall = call;
                        com.android.billingclient.api.BillingResult launch = billing.launchBillingFlow(getActivity(), flow.build());
                        // A failed launch releases the slot so later purchases are not blocked.
                        if (launch.getResponseCode() != 0) {
                            purchaseCall = null;
                            call.reject("Google Play ödeme ekranı açılamadı: " + launch.getDebugMessage());
                        }
                    });
                }
            );
        });
    }

    @PluginMethod
    public void restore(PluginCall call) {
        // Restore only reports owned subscriptions, including pending ones. Nothing is
        // acknowledged or granted here.
        queryOwned(call, owned -> call.resolve(new JSObject().put("purchases", toJson(owned))));
    }
}
