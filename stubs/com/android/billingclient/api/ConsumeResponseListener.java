/*
 * Stand-in for Google Play Billing Library 3.x (a billing service, not rebuilt here): only what
 * IaBillingManager calls.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
