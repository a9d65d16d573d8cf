/*
 * Stand-in for Google Play Billing Library 3.x (a billing service, not rebuilt here): only what
 * IaBillingManager calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store answers unpaid: it sells and owns nothing, and a purchase is cancelled, until a
 * test's own call adds products, owned purchases or sets it to pay. Answers come on the main
 * thread, after the call returns, except queryPurchases.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static boolean sPaying = false;

    /** Test hook: the store sells this product. */
    public static synchronized void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
        sProducts.put(sku, new SkuDetails(sku, price, priceAmountMicros, currencyCode));
    }

    /** Test hook: the user owns this purchase, not yet consumed. */
    public static synchronized void addOwnedPurchase(String sku, String purchaseToken) {
        sOwned.add(new Purchase(sku, purchaseToken));
    }

    /** Test hook: the next purchases are paid for instead of cancelled. */
    public static synchronized void setPaying(boolean paying) {
        sPaying = paying;
    }

    /** Test hook: back to an empty, unpaid store. */
    public static synchronized void resetStore() {
        sProducts.clear();
        sOwned.clear();
        sPaying = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here, but the library's build throws when no listener was set or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // The client turns ready at once here, while in the library it turns ready only once setup
        // has finished.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (sProducts.containsKey(sku)) {
                    found.add(sProducts.get(sku));
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        final int code;
        synchronized (BillingClient.class) {
            if (sPaying) {
                Purchase purchase = new Purchase(params.getSkuDetails().getSku(), UUID.randomUUID().toString());
                sOwned.add(purchase);
                bought.add(purchase);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(code, ""), code == BillingResponseCode.OK ? bought : null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            // Every owned purchase comes back whatever the type, but the library returns only
            // purchases of the type asked.
            return new Purchase.PurchasesResult(new ArrayList<>(sOwned));
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = sOwned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = new BillingResult(code, "");
        mainHandler.post(() -> listener.onConsumeResponse(result, token));
    }
}
