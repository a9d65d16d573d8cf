/*
 * Drives FirebaseAny, which passes analytics calls on to several SDKs, and checks what each SDK
 * received by reading Robolectric's captured log under that SDK's tag. Creating a GameActivity
 * before every test runs the SDK start-up, so the event tests clear the log first. SDKAnalytics
 * takes an event type index plus four strings, and the tests map which types reach which SDK, how
 * a purchase parses its amount and currency, and what happens for types outside the table.
 * SetUserSDKData and MakeForceCrash are checked the same way.
 */
package jp.obririx.android.neteasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnyTest {
    /**
     * Joins every message logged under the tag with newlines, so a tag with no entries gives an
     * empty string.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Puts the three event tags side by side with '|' between them, so "||" means none of them
     * logged anything.
     */
    private static String sdkLogs() {
        return logs("FirebaseAnalytics") + "|" + logs("AppEventsLogger") + "|" + logs("AppsFlyerLib");
    }

    @Before
    public void start() {
        // Every test starts from a created, resumed activity; that creation produces the start-up
        // lines checked in onCreateStartsTheSdks.
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void onCreateStartsTheSdks() {
        // Each tag holds exactly its start-up calls, in order; AppsFlyerLib logs init with its key
        // and then start, two lines joined by a newline.
        assertEquals("init YOUR_HTPROTECT_APP_ID", logs("HTProtect"));
        assertEquals("getInstance", logs("FirebaseAnalytics"));
        assertEquals("newLogger", logs("AppEventsLogger"));
        assertEquals("init YOUR_APPSFLYER_DEV_KEY\nstart", logs("AppsFlyerLib"));
        assertEquals("initCrashReport YOUR_BUGLY_APP_ID", logs("CrashReport"));
    }

    @Test
    public void eachTypeLogsItsEvents() {
        ShadowLog.clear();
        // Types 0, 1, 2, 6 and 8 must log nothing under any of the three event tags.
        for (int type : new int[] {0, 1, 2, 6, 8}) {
            FirebaseAny.SDKAnalytics(type, "", "", "", "");
        }
        assertEquals("||", sdkLogs());

        // Types 3, 5, 7, 9 and 10 each log one event per SDK, in call order; under AppEventsLogger
        // both 9 and 10 map to the same Contact event, while the other two SDKs keep distinct
        // names.
        FirebaseAny.SDKAnalytics(3, "", "", "", "");
        FirebaseAny.SDKAnalytics(5, "", "", "", "");
        FirebaseAny.SDKAnalytics(7, "", "", "", "");
        FirebaseAny.SDKAnalytics(9, "", "", "", "");
        FirebaseAny.SDKAnalytics(10, "", "", "", "");
        assertEquals("logEvent tutorial_complete Bundle[{}]\nlogEvent fir_first_success_complete Bundle[{}]\n"
                + "logEvent fir_first_rare_gacha Bundle[{}]\nlogEvent fir_purchased_before Bundle[{}]\n"
                + "logEvent fir_enter_user_name Bundle[{}]", logs("FirebaseAnalytics"));
        assertEquals("logEvent fb_mobile_tutorial_completion Bundle[{}]\nlogEvent fb_mobile_level_achieved Bundle[{}]\n"
                + "logEvent fb_mobile_achievement_unlocked Bundle[{}]\nlogEvent Contact Bundle[{}]\n"
                + "logEvent Contact Bundle[{}]", logs("AppEventsLogger"));
        assertEquals("logEvent af_tutorial_completion {}\nlogEvent af_first_success_complete {}\n"
                + "logEvent af_first_rare_gacha {}\nlogEvent af_purchased_before {}\nlogEvent af_enter_user_name {}",
                logs("AppsFlyerLib"));
    }

    @Test
    public void purchasedParsesAmountAndCurrency() {
        ShadowLog.clear();
        // Type 4 is the purchase, and its four strings are product id, currency code, amount as
        // text and order id. AppEventsLogger gets logPurchase with the parsed amount and currency
        // plus the order id, and AppsFlyerLib gets one af_purchase event that holds all four
        // values.
        FirebaseAny.SDKAnalytics(4, "gem_120", "USD", "1.99", "GPA.1");
        assertTrue(logs("AppEventsLogger").startsWith("logPurchase 1.99 USD Bundle["));
        assertTrue(logs("AppEventsLogger").contains("fb_order_id=GPA.1"));
        assertEquals("logEvent af_purchase {af_content_id=gem_120, af_currency=USD, af_order_id=GPA.1, af_revenue=1.99}",
                logs("AppsFlyerLib"));

        ShadowLog.clear();
        // A non-numeric amount throws NumberFormatException and an unknown currency code throws
        // IllegalArgumentException, both before anything is logged, since all three tags stay
        // empty.
        assertThrows(NumberFormatException.class, () -> FirebaseAny.SDKAnalytics(4, "gem_120", "USD", "a lot", "GPA.2"));
        assertThrows(IllegalArgumentException.class, () -> FirebaseAny.SDKAnalytics(4, "gem_120", "XYZW", "1.99", "GPA.3"));
        assertEquals("||", sdkLogs());
    }

    @Test
    public void typeOutsideTheTableThrows() {
        // Types 11 and -1 fall outside the table that SDKAnalytics indexes, so the call throws
        // ArrayIndexOutOfBoundsException; the valid types therefore run from 0 to 10.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> FirebaseAny.SDKAnalytics(11, "", "", "", ""));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> FirebaseAny.SDKAnalytics(-1, "", "", "", ""));
    }

    @Test
    public void userDataGoesToEverySdkAndPermissionsAreLogged() throws Exception {
        ShadowLog.clear();
        // One user id reaches five SDKs, each through its own call; CrashReport stores it as
        // openID user data.
        FirebaseAny.SetUserSDKData("open-77");
        assertEquals("setUserId open-77", logs("FirebaseAnalytics"));
        assertEquals("putUserData openID=open-77", logs("CrashReport"));
        assertEquals("setRoleInfo open-77", logs("HTProtect"));
        assertEquals("setUserID open-77", logs("AppEventsLogger"));
        assertEquals("setCustomerUserId open-77", logs("AppsFlyerLib"));

        // MakeForceCrash returns here rather than throwing, and what it logs under LOG_TAG
        // includes a permission count of 3 and WRITE_EXTERNAL_STORAGE.
        FirebaseAny.MakeForceCrash();
        String permissions = logs("LOG_TAG");
        assertTrue(permissions.contains("Permission Count = 3"));
        assertTrue(permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"));
    }
}
