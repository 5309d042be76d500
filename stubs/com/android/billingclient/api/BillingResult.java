// Stand-in for Google Play Billing (com.android.billingclient), which cannot run here: only the
// members NativeBillingPlugin calls. See PlayStore for what it knows and how a flow ends.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }
}
