// Stand-in for Google Play Billing (com.android.billingclient), which cannot run here: only the
// members NativeBillingPlugin calls. See PlayStore for what it knows and how a flow ends.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
