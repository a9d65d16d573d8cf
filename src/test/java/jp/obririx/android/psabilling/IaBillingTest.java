/*
 * Tests IaBilling, the static calls into IaBillingManager, against the BillingClient on the test
 * classpath, which holds a product store, owned purchases and a paying switch. Each request sets a
 * result or buy state that stays at its pending value until the store's answer is delivered on the
 * main looper, so the tests poll with await. Setup must succeed before item lists or resumed
 * purchases can complete. Purchases found by buy or resume are queued, and each complete call
 * consumes the oldest one.
 */
package jp.obririx.android.psabilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.epicgames.ue4.GameActivity;

import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IaBillingTest {
    /**
     * Codes from CallIaBillingManagerGetResult, where INVALID means pending, and from
     * CallIaBillingManagerGetBuyState, where PURCHASING means pending.
     */
    private static final int INVALID = 0, COMPLETE = 1, ERROR = 2;
    private static final int PURCHASING = 1, PURCHASED = 2, FAILED = 3;

    @Before
    public void start() {
        // The manager is a singleton that outlives each test, so it is disposed and the store
        // reset before a new activity starts.
        if (IaBillingManager.getInstance() != null) {
            IaBillingManager.dispose();
        }
        BillingClient.resetStore();
        // Prices are in micros: 120000000 is ¥120 at 1,000,000 micros per unit.
        BillingClient.addProduct("gem_120", "¥120", 120000000L, "JPY");
        BillingClient.addProduct("gem_610", "¥610", 610000000L, "JPY");
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** Polls as the native side does, letting the main thread deliver the store's answers. */
    private static int await(IntSupplier state, int pending) throws InterruptedException {
        // Checks up to 300 times, 5 ms apart, so about 1.5 s at most. It returns the first
        // non-pending value, or the pending value itself if time runs out, which then fails the
        // caller's assertion.
        int value = state.getAsInt();
        for (int i = 0; i < 300 && value == pending; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            value = state.getAsInt();
        }
        return value;
    }

    private static int result() throws InterruptedException {
        return await(IaBilling::CallIaBillingManagerGetResult, INVALID);
    }

    private static int buyState() throws InterruptedException {
        return await(IaBilling::CallIaBillingManagerGetBuyState, PURCHASING);
    }

    private static void setupWithItems(String... ids) throws InterruptedException {
        // Setup, then the item list, each waited on until COMPLETE; most tests need both before
        // they buy.
        IaBilling.CallIaBillingManagerSetup();
        assertEquals(COMPLETE, result());
        IaBilling.CallIaBillingManagerSetProductIdList(ids);
        IaBilling.CallIaBillingManagerRequestItemList();
        assertEquals(COMPLETE, result());
    }

    @Test
    public void setupCompletesAndRequestsFailUntilThen() throws Exception {
        // Before setup, item-list and resume requests both end in ERROR.
        IaBilling.CallIaBillingManagerSetProductIdList(new String[] {"gem_120"});
        IaBilling.CallIaBillingManagerRequestItemList();
        assertEquals(ERROR, result());
        IaBilling.CallIaBillingManagerResumePurchasedTransaction();
        assertEquals(ERROR, result());

        IaBilling.CallIaBillingManagerSetup();
        assertEquals(COMPLETE, result());
        assertEquals(BillingClient.BillingResponseCode.OK, IaBilling.CallIaBillingManagerGetErrorResult());
        // Already connected: completes at once.
        IaBilling.CallIaBillingManagerSetup();
        // Read directly rather than through result(), which shows that no looper turn is needed.
        assertEquals(COMPLETE, IaBilling.CallIaBillingManagerGetResult());
    }

    @Test
    public void itemListGivesPricesForKnownIdsOnly() throws Exception {
        BillingClient.addProduct("coin_usd", "$0.99", 990000L, "USD");
        // Empty and duplicate ids are tolerated. Lookups give null for ids the store lacks, such
        // as not_sold, and for ids that were not requested, such as gem_610. GetItemPriceIsJPY
        // depends on the requested list: it is true here with gem_120 present and false for
        // coin_usd alone.
        setupWithItems("gem_120", "", "gem_120", "coin_usd", "not_sold");
        assertEquals("¥120", IaBilling.CallIaBillingManagerGetItemPriceString("gem_120"));
        assertEquals("120000000", IaBilling.CallIaBillingManagerGetItemPriceAmountMicrosString("gem_120"));
        assertEquals("JPY", IaBilling.CallIaBillingManagerGetItemPriceCurrencyCodeString("gem_120"));
        assertEquals("$0.99", IaBilling.CallIaBillingManagerGetItemPriceString("coin_usd"));
        assertTrue(IaBilling.CallIaBillingManagerGetItemPriceIsJPY());
        assertNull(IaBilling.CallIaBillingManagerGetItemPriceString("not_sold"));
        assertNull(IaBilling.CallIaBillingManagerGetItemPriceAmountMicrosString("gem_610"));
        assertNull(IaBilling.CallIaBillingManagerGetItemPriceCurrencyCodeString("gem_610"));

        IaBilling.CallIaBillingManagerSetProductIdList(new String[] {"coin_usd"});
        IaBilling.CallIaBillingManagerRequestItemList();
        assertEquals(COMPLETE, result());
        assertFalse(IaBilling.CallIaBillingManagerGetItemPriceIsJPY());

        // An empty list completes with nothing priced.
        IaBilling.CallIaBillingManagerSetProductIdList(new String[] {""});
        IaBilling.CallIaBillingManagerRequestItemList();
        assertEquals(COMPLETE, result());
        // A new request replaces the earlier prices, so coin_usd is no longer priced.
        assertNull(IaBilling.CallIaBillingManagerGetItemPriceString("coin_usd"));
    }

    @Test
    public void unpaidBuyFailsAndPaidBuyIsPurchased() throws Exception {
        setupWithItems("gem_120", "gem_610");
        // Buy sets PURCHASING and makes TransactionProcessing true at once. With paying off, the
        // store answers FAILED and processing ends, and an unknown id fails the same way.
        IaBilling.CallIaBillingManagerBuy("gem_120", "player-1");
        assertEquals(PURCHASING, IaBilling.CallIaBillingManagerGetBuyState());
        assertTrue(IaBilling.CallIaBillingManagerTransactionProcessing());
        assertEquals(FAILED, buyState());
        assertFalse(IaBilling.CallIaBillingManagerExistsPurchasedTransaction());
        assertFalse(IaBilling.CallIaBillingManagerTransactionProcessing());

        IaBilling.CallIaBillingManagerBuy("gem_999", "player-1");
        assertEquals(FAILED, buyState());

        // With paying on, the buy ends PURCHASED and is queued with its product id and a token,
        // and processing stays true until the transaction is completed.
        BillingClient.setPaying(true);
        IaBilling.CallIaBillingManagerBuy("gem_610", "player-1");
        assertEquals(PURCHASED, buyState());
        assertTrue(IaBilling.CallIaBillingManagerExistsPurchasedTransaction());
        assertEquals("gem_610", IaBilling.CallIaBillingManagerGetPurchasedProductId());
        assertFalse(IaBilling.CallIaBillingManagerGetPurchaseToken().isEmpty());
        assertTrue(IaBilling.CallIaBillingManagerTransactionProcessing());
    }

    @Test
    public void resumeQueuesOwnedPurchasesAndCompleteConsumesTheOldest() throws Exception {
        // Resume queues both owned purchases in the order they were added, even though only
        // gem_120 was in the item list. Each complete consumes the oldest and exposes the next;
        // after the last, nothing is queued and processing ends.
        BillingClient.addOwnedPurchase("gem_120", "tok-1");
        BillingClient.addOwnedPurchase("gem_610", "tok-2");
        setupWithItems("gem_120");
        IaBilling.CallIaBillingManagerResumePurchasedTransaction();
        assertEquals(COMPLETE, result());
        assertTrue(IaBilling.CallIaBillingManagerExistsPurchasedTransaction());
        assertEquals("gem_120", IaBilling.CallIaBillingManagerGetPurchasedProductId());
        assertEquals("tok-1", IaBilling.CallIaBillingManagerGetPurchaseToken());

        IaBilling.CallIaBillingManagerCompletePurchasedTransaction();
        assertEquals(COMPLETE, result());
        assertEquals("tok-2", IaBilling.CallIaBillingManagerGetPurchaseToken());
        IaBilling.CallIaBillingManagerCompletePurchasedTransaction();
        assertEquals(COMPLETE, result());
        assertFalse(IaBilling.CallIaBillingManagerExistsPurchasedTransaction());
        assertFalse(IaBilling.CallIaBillingManagerTransactionProcessing());
    }

    @Test
    public void consumeThatFailsStaysQueued() throws Exception {
        BillingClient.addOwnedPurchase("gem_120", "tok-1");
        setupWithItems("gem_120");
        // Resuming twice queues the same purchase twice; the second consume finds it gone.
        IaBilling.CallIaBillingManagerResumePurchasedTransaction();
        assertEquals(COMPLETE, result());
        IaBilling.CallIaBillingManagerResumePurchasedTransaction();
        assertEquals(COMPLETE, result());
        IaBilling.CallIaBillingManagerCompletePurchasedTransaction();
        assertEquals(COMPLETE, result());
        // The second consume of tok-1 fails with ITEM_NOT_OWNED and result ERROR. The entry stays
        // at the head of the queue and processing stays true.
        IaBilling.CallIaBillingManagerCompletePurchasedTransaction();
        assertEquals(ERROR, result());
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, IaBilling.CallIaBillingManagerGetErrorResult());
        assertEquals("tok-1", IaBilling.CallIaBillingManagerGetPurchaseToken());
        assertTrue(IaBilling.CallIaBillingManagerTransactionProcessing());
    }
}
