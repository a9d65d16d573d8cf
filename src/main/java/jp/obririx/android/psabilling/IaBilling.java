/*
 * Static facade that forwards each call to the IaBillingManager held by
 * IaBillingManager.getInstance(), turning enum results into their int values through getValue.
 * onCreate must run first because it calls IaBillingManager.init with the Activity, and every
 * other method here goes through getInstance. Calls to methods ending in Async return nothing, so
 * their outcome can only be read back through the getter calls.
 */
package jp.obririx.android.psabilling;

import android.app.Activity;

public class IaBilling {

    /**
     * Run before any other method here, as all of them reach the manager through getInstance.
     */
    public static void onCreate(Activity activity) {
        IaBillingManager.init(activity);
    }

    /**
     * Returns the enum's int value, not the enum itself.
     */
    public static int CallIaBillingManagerGetResult() {
        return IaBillingManager.getInstance().getResult().getValue();
    }

    public static int CallIaBillingManagerGetErrorResult() {
        return IaBillingManager.getInstance().getErrorResult();
    }

    public static void CallIaBillingManagerSetup() {
        IaBillingManager.getInstance().setup();
    }

    public static void CallIaBillingManagerSetProductIdList(String[] list) {
        IaBillingManager.getInstance().setProductIdList(list);
    }

    public static void CallIaBillingManagerRequestItemList() {
        IaBillingManager.getInstance().requestItemListAsync();
    }

    public static String CallIaBillingManagerGetItemPriceString(String productId) {
        return IaBillingManager.getInstance().getItemPriceString(productId);
    }

    public static String CallIaBillingManagerGetItemPriceAmountMicrosString(String productId) {
        return IaBillingManager.getInstance().getItemPriceAmountMicrosString(productId);
    }

    public static String CallIaBillingManagerGetItemPriceCurrencyCodeString(String productId) {
        return IaBillingManager.getInstance().getItemPriceCurrencyCodeString(productId);
    }

    /**
     * Takes no productId, unlike the other price getters, so it reports for the manager as a
     * whole.
     */
    public static boolean CallIaBillingManagerGetItemPriceIsJPY() {
        return IaBillingManager.getInstance().getItemPriceIsJPY();
    }

    public static int CallIaBillingManagerGetBuyState() {
        return IaBillingManager.getInstance().getBuyState().getValue();
    }

    /**
     * Starts a purchase and returns at once; its progress is read through
     * CallIaBillingManagerGetBuyState.
     */
    public static void CallIaBillingManagerBuy(String productId, String accountId) {
        IaBillingManager.getInstance().buyAsync(productId, accountId);
    }

    public static boolean CallIaBillingManagerExistsPurchasedTransaction() {
        return IaBillingManager.getInstance().existsPurchasedTransaction();
    }

    public static String CallIaBillingManagerGetPurchasedProductId() {
        return IaBillingManager.getInstance().getPurchasedProductId();
    }

    public static String CallIaBillingManagerGetPurchaseToken() {
        return IaBillingManager.getInstance().getPurchaseToken();
    }

    public static void CallIaBillingManagerResumePurchasedTransaction() {
        IaBillingManager.getInstance().resumePurchasedTransactionAsync();
    }

    public static void CallIaBillingManagerCompletePurchasedTransaction() {
        IaBillingManager.getInstance().completePurchasedTransactionAsync();
    }

    public static boolean CallIaBillingManagerTransactionProcessing() {
        return IaBillingManager.getInstance().transactionProcessing();
    }

}
