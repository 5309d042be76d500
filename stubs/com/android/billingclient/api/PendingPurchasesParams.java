// Stand-in for Google Play Billing (com.android.billingclient), which cannot run here: only the
// members NativeBillingPlugin calls. See PlayStore for what it knows and how a flow ends.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * Ignored here, while the library's build requires this call.
         */
        public Builder enableOneTimeProducts() { return this; }

        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }
}
