/*
 * Tests NeteaseStoreLib's pay flow, whose outcome goes to native callback methods that a
 * Robolectric shadow replaces with a recorder. Each pay hands over two callback handles, one for
 * the normal answer and one for a force cancel. ForceCancelProduct and CheckProduct answer a
 * pending pay at once, while the SDK's answer arrives when the main looper runs, and only the
 * first answer reaches the native side. NEOnlineHelper.setPaying decides whether the SDK reports
 * the pay as paid or unpaid, and GetProductName looks names up in a product table.
 */
package jp.obririx.android.neteasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.netease.nusdk.helper.NEOnlineHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NeteaseStoreLibTest.NativeCallbacks.class)
public class NeteaseStoreLibTest {
    /** Records the calls that go to the native side. */
    @Implements(NeteaseStoreLib.class)
    public static class NativeCallbacks {
        /**
         * Static and shared by every test, so start() clears it after settling leftovers; each
         * entry names the callback and its arguments, so tests compare the whole ordered list.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onClearCallBack(long callbackData) {
            calls.add("clear " + callbackData);
        }

        @Implementation
        protected static void onSuccess(String remain, String productId, long callbackData) {
            calls.add("success " + remain + " " + productId + " " + callbackData);
        }

        @Implementation
        protected static void onFailed(String remain, String productId, long callbackData) {
            calls.add("failed " + remain + " " + productId + " " + callbackData);
        }

        @Implementation
        protected static void onOderNo(String orderNo, String productId, long callbackData) {
            calls.add("order " + productId + " " + callbackData);
        }
    }

    @Before
    public void start() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // The SDK answers unpaid unless a test turns paying on; the flag outlives each test, so it
        // is reset here.
        NEOnlineHelper.setPaying(false);
        // Settle anything a previous pay left pending.
        NeteaseStoreLib.ForceCancelProduct();
        // Both calls report nothing when no pay is pending, and whatever they do report is cleared
        // next, so no leftover reaches a test's list.
        NeteaseStoreLib.CheckProduct();
        NativeCallbacks.calls.clear();
    }

    private static void pay(String info, long callbackData, long forceCancelData) {
        // Only the info string and the two callback handles vary between calls; the info string is
        // what the callbacks later receive as productId.
        NeteaseStoreLib.pay(600, "nesh_powersoccer_star004", "30个力量石", 1, "CNY", info, "https://cb.example/pay",
                callbackData, forceCancelData);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payReportsUnpaidOrPaidThroughTheNativeCallbacks() {
        pay("order-1", 11, 12);
        // IsGetSDKPayResult stays false until the looper has delivered the SDK's answer.
        assertFalse(NeteaseStoreLib.IsGetSDKPayResult());
        idle();
        assertEquals(List.of("failed unpaid order-1 11"), NativeCallbacks.calls);
        assertTrue(NeteaseStoreLib.IsGetSDKPayResult());

        NativeCallbacks.calls.clear();
        NEOnlineHelper.setPaying(true);
        pay("order-2", 21, 22);
        // The first pay's force-cancel callback was still held, so it is cleared.
        assertEquals(List.of("clear 12"), NativeCallbacks.calls);
        idle();
        // With paying on, the SDK reports the order through onOderNo and then success, both on the
        // normal handle 21.
        assertEquals(List.of("clear 12", "order order-2 21", "success paid order-2 21"), NativeCallbacks.calls);
    }

    @Test
    public void secondPayClearsTheFirstsCallbacks() {
        pay("order-1", 11, 12);
        pay("order-2", 21, 22);
        // A second pay while the first is pending clears both of the first pay's handles, normal
        // then force-cancel, before sending its own request.
        assertEquals(List.of("clear 11", "clear 12"), NativeCallbacks.calls);
        // The first pay's late answer is dropped; the second's arrives.
        idle();
        assertEquals(List.of("clear 11", "clear 12", "failed unpaid order-2 21"), NativeCallbacks.calls);
    }

    @Test
    public void forceCancelAnswersAPendingPayAndTheSdksResultIsThenIgnored() {
        NeteaseStoreLib.ForceCancelProduct();
        // With nothing pending, a force cancel reports nothing.
        assertTrue(NativeCallbacks.calls.isEmpty());

        pay("order-3", 31, 32);
        NeteaseStoreLib.ForceCancelProduct();
        // The force cancel answers on the force-cancel handle 32 with remain "ForceCancel"; the
        // SDK's later answer adds nothing, and IsGetSDKPayResult stays false.
        assertEquals(List.of("failed ForceCancel order-3 32"), NativeCallbacks.calls);
        idle();
        assertEquals(1, NativeCallbacks.calls.size());
        assertFalse(NeteaseStoreLib.IsGetSDKPayResult());
    }

    @Test
    public void checkProductReportsAPendingPayAsSuccess() {
        NeteaseStoreLib.CheckProduct();
        assertTrue(NativeCallbacks.calls.isEmpty());

        pay("order-4", 41, 42);
        NeteaseStoreLib.CheckProduct();
        // CheckProduct answers a pending pay as success on the normal handle 41 with remain
        // "CheckProduct"; after that, a second CheckProduct and the SDK's answer add nothing,
        // since no pay is pending anymore.
        assertEquals(List.of("success CheckProduct order-4 41"), NativeCallbacks.calls);
        NeteaseStoreLib.CheckProduct();
        idle();
        assertEquals(1, NativeCallbacks.calls.size());
    }

    @Test
    public void productNamesComeFromTheTable() {
        // Ids from both naming schemes map to display names from the table; an unknown id gives
        // the string "unkonwn".
        assertEquals("13个力量石", NeteaseStoreLib.GetProductName("nesh_powersoccer_star003"));
        assertEquals("1个力量石", NeteaseStoreLib.GetProductName("boltrend.power.tc.android.shopitem01"));
        assertEquals("unkonwn", NeteaseStoreLib.GetProductName("nesh_powersoccer_star999"));
    }
}
