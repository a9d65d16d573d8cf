/*
 * Exercises NeteaseSdkWrapper's static entry points for login, account, share and reporting
 * against the NEOnlineHelper class on the test classpath. The wrapper's SDK answers arrive on the
 * main looper, so each action is followed by idle() before its result code is read through
 * QueryLoginResult. The login state is static and outlives each activity, so start() builds a
 * fresh GameActivity and logs out any session an earlier test left behind. NEOnlineHelper's
 * failNextInit, failNextLogin and switchAccount drive the failure and switch branches, and its
 * getData reads back what the wrapper submitted.
 */
package jp.obririx.android.neteasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.netease.nusdk.helper.NEOnlineHelper;

import jp.obririx.NullTextToast;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class NeteaseSdkWrapperTest {
    /**
     * Codes that QueryLoginResult reports: 1 after init, 2 after login, 3 after logout, 4 after an
     * account switch and 5 on error.
     */
    private static final int INIT_COMPLETE = 1, LOGIN_COMPLETE = 2, LOGOUT_COMPLETE = 3, SWITCHED = 4, ERROR = 5;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    /**
     * Runs every task queued on the main looper, where the wrapper's callbacks land; state read
     * before this call still shows the earlier value, as QueryShareResult's 0 does in the share
     * test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Before
    public void start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        idle();
        // The login state survives into the next test, so a leftover session is closed here and
        // its logout callback drained before the test begins.
        if (NeteaseSdkWrapper.IsLogined()) {
            NeteaseSdkWrapper.Logout();
            idle();
        }
    }

    /**
     * Fails if the session values at cached-info indexes 0 and 2 appear anywhere in the wrapper's
     * own log output; those values must never be written there.
     */
    private static void assertSessionNotLogged() {
        assertFalse(logs("NeteaseSdkWrapper").contains(NeteaseSdkWrapper.QueryLoginCachedInfo(0)));
        assertFalse(logs("NeteaseSdkWrapper").contains(NeteaseSdkWrapper.QueryLoginCachedInfo(2)));
    }

    /**
     * Arms one login failure with the given code, runs Login and drains the looper; every failure
     * code must leave the user signed out, whatever result code it then sets.
     */
    private void loginFailsWith(String code) {
        NEOnlineHelper.failNextLogin(code);
        NeteaseSdkWrapper.Login();
        idle();
        assertFalse(NeteaseSdkWrapper.IsLogined());
    }

    @Test
    public void initCompletesAndFollowsTheActivityLifecycle() {
        // The setup activity has already finished init. Walking the controller through pause,
        // stop, restart and destroy must forward each step to NEOnlineHelper in order, after the
        // onResume from setup.
        assertEquals(INIT_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
        controller.pause().stop().restart().destroy();
        assertEquals("onResume\nonPause\nonStop\nonRestart\nonDestroy", logs("NEOnlineHelper"));

        // A failed init on a second activity turns the static result to ERROR, which shows that
        // each activity creation runs init again.
        NEOnlineHelper.failNextInit();
        Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        assertEquals(ERROR, NeteaseSdkWrapper.QueryLoginResult());
    }

    @Test
    public void loginSignsInAndCachesTheUser() {
        NeteaseSdkWrapper.Login();
        idle();
        assertEquals(LOGIN_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
        assertTrue(NeteaseSdkWrapper.IsLogined());
        assertTrue(new NeteaseSdkWrapper().isLogined());
        // By index, 1 gives "guest", 3 a value starting with "guest-", and 0 and 2 non-empty
        // session values; 4 is past the fields and gives an empty string.
        assertEquals("guest", NeteaseSdkWrapper.QueryLoginCachedInfo(1));
        assertTrue(NeteaseSdkWrapper.QueryLoginCachedInfo(3).startsWith("guest-"));
        assertFalse(NeteaseSdkWrapper.QueryLoginCachedInfo(0).isEmpty());
        assertFalse(NeteaseSdkWrapper.QueryLoginCachedInfo(2).isEmpty());
        assertEquals("", NeteaseSdkWrapper.QueryLoginCachedInfo(4));
        // Login leaves hideFloatView set to an empty string in the helper's data, and the session
        // values must stay out of the log.
        assertEquals("", NEOnlineHelper.getData(activity, "hideFloatView", null));
        assertSessionNotLogged();

        // Already signed in: completes without asking the SDK.
        String token = NeteaseSdkWrapper.QueryLoginCachedInfo(0);
        // Comparing the index-0 value before and after shows that open(true) and the repeated
        // Login created no new session.
        new NeteaseSdkWrapper().open(true);
        NeteaseSdkWrapper.Login();
        idle();
        assertEquals(token, NeteaseSdkWrapper.QueryLoginCachedInfo(0));
    }

    @Test
    public void eachLoginFailureCodeTakesItsBranch() {
        // UserCloseUI and cancle_user_protocol leave the result at INIT_COMPLETE, so the login
        // reads as not yet done rather than failed; init_fail does the same but also shows a
        // network toast, while the fourth code sets ERROR.
        loginFailsWith("UserCloseUI");
        loginFailsWith("cancle_user_protocol");
        assertEquals(INIT_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
        loginFailsWith("init_fail");
        // The toast is posted to the looper after the failure is handled, so one more idle is
        // needed before reading it.
        idle();
        assertEquals("连接失败，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(INIT_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
        loginFailsWith("签名错误");
        assertEquals(ERROR, NeteaseSdkWrapper.QueryLoginResult());

        // Failure code "0" must set the IsShareBackFromWechat flag, which ResetShareFromWechat
        // clears. The flag is reset first so the check reflects only this login, and init puts the
        // result back to INIT_COMPLETE after the earlier ERROR.
        NeteaseSdkWrapper.ResetShareFromWechat();
        NeteaseSdkWrapper.init();
        loginFailsWith("0");
        assertTrue(NeteaseSdkWrapper.IsShareBackFromWechat());
        NeteaseSdkWrapper.ResetShareFromWechat();
        assertFalse(NeteaseSdkWrapper.IsShareBackFromWechat());

        // timeout ends in ERROR, like the fourth code above.
        loginFailsWith("timeout");
        assertEquals(ERROR, NeteaseSdkWrapper.QueryLoginResult());
        // Each failure closes the session, so the next login goes through.
        NeteaseSdkWrapper.Login();
        idle();
        assertEquals(LOGIN_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
    }

    @Test
    public void logoutSwitchAndInitAgain() {
        NeteaseSdkWrapper.Login();
        idle();
        // SwitchAccount on a signed-in user logs out first, giving result 3 and no signed-in user.
        NeteaseSdkWrapper.SwitchAccount();
        idle();
        assertEquals(LOGOUT_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
        assertFalse(NeteaseSdkWrapper.IsLogined());

        String before = NeteaseSdkWrapper.QueryLoginCachedInfo(2);
        // A switch finished from the SDK side signs in again with result 4 and a new index-2
        // session value, which must also stay out of the log; init then resets the result to 1 and
        // leaves the login in place.
        NEOnlineHelper.switchAccount();
        idle();
        assertEquals(SWITCHED, NeteaseSdkWrapper.QueryLoginResult());
        assertTrue(NeteaseSdkWrapper.IsLogined());
        assertNotEquals(before, NeteaseSdkWrapper.QueryLoginCachedInfo(2));
        assertSessionNotLogged();
        NeteaseSdkWrapper.init();
        assertEquals(INIT_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());

        // The instance logout() and the static Logout() both end at LOGOUT_COMPLETE once the
        // looper runs.
        new NeteaseSdkWrapper().logout();
        idle();
        assertEquals(LOGOUT_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
        NeteaseSdkWrapper.Login();
        idle();
        NeteaseSdkWrapper.Logout();
        idle();
        assertEquals(LOGOUT_COMPLETE, NeteaseSdkWrapper.QueryLoginResult());
    }

    @Test
    public void accountCallsReachTheSdk() throws Exception {
        // Each account call forwards its arguments to NEOnlineHelper, read back with getData under
        // one key per call: userCenter, submitPayment as JSON, submitReg, submitlogin and
        // submitEvent. setRoleData joins its five arguments with commas in the helper's log.
        NeteaseSdkWrapper.ShowUserCenter();
        assertEquals("", NEOnlineHelper.getData(activity, "userCenter", null));
        NeteaseSdkWrapper.SetRoleData("r1", "Kaito", "12", "z3", "Asia");
        assertTrue(logs("NEOnlineHelper").contains("setRoleData r1,Kaito,12,z3,Asia"));
        NeteaseSdkWrapper.SubmitPaySuccessRequest("tx-9", "card", "CNY", 6.5f);
        JSONObject payment = new JSONObject(NEOnlineHelper.getData(activity, "submitPayment", null));
        assertEquals("tx-9", payment.getString("transactionId"));
        assertEquals("card", payment.getString("paymentType"));
        assertEquals("CNY", payment.getString("currencyType"));
        // The float 6.5f comes back from the JSON as a double, hence the tolerance.
        assertEquals(6.5, payment.getDouble("currencyAmount"), 0.001);
        NeteaseSdkWrapper.SetRegisterWithAccount("acc-1");
        assertEquals("acc-1", NEOnlineHelper.getData(activity, "submitReg", null));
        NeteaseSdkWrapper.SetLoginWithAccount("acc-2");
        assertEquals("acc-2", NEOnlineHelper.getData(activity, "submitlogin", null));
        NeteaseSdkWrapper.SubmitEvent("stage_clear");
        assertEquals("stage_clear", NEOnlineHelper.getData(activity, "submitEvent", null));

        // Ticket and avatar are read from the helper's userTicket and userAvatar data on each
        // call, giving empty strings until set and the new values right after setData.
        assertEquals("", NeteaseSdkWrapper.getUserTicket());
        assertEquals("", new NeteaseSdkWrapper().getCurrentAvatar());
        NEOnlineHelper.setData(activity, "userTicket", "ticket-5");
        NEOnlineHelper.setData(activity, "userAvatar", "https://img/a.png");
        assertEquals("ticket-5", NeteaseSdkWrapper.getUserTicket());
        assertEquals("https://img/a.png", new NeteaseSdkWrapper().getCurrentAvatar());
    }

    @Test
    public void helpersForTheNativeSide() {
        // GetSystemTime is split on '-', space and ':' and compared with a GMT+8 calendar on year,
        // month and hour; its month is 1-based, unlike Calendar.MONTH.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        String[] parts = NeteaseSdkWrapper.GetSystemTime().split("[- :]");
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), parts[0]);
        assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), parts[1]);
        assertEquals(String.valueOf(now.get(Calendar.HOUR_OF_DAY)), parts[3]);

        // ShowToast posts its toast through the main looper; GetSubChannelID gives sub001 here.
        NeteaseSdkWrapper.ShowToast("See you");
        idle();
        assertEquals("See you", ShadowToast.getTextOfLatestToast());
        assertEquals("sub001", NeteaseSdkWrapper.GetSubChannelID());

        NeteaseSdkWrapper.Login();
        idle();
        // CloseSDKLoginUI called after a completed login leaves the user signed out.
        NeteaseSdkWrapper.CloseSDKLoginUI();
        assertFalse(NeteaseSdkWrapper.IsLogined());
    }

    @Test
    public void gameShareReportsThroughQueryShareResult() {
        // QueryShareResult reads 0 while the share waits on the looper, 2 when no activity handles
        // a plain-text ACTION_SEND, and 1 once a chooser has been started.
        NeteaseSdkWrapper.GameShare("https://game.example/invite/7");
        assertEquals(0, NeteaseSdkWrapper.QueryShareResult());
        idle();
        assertEquals(2, NeteaseSdkWrapper.QueryShareResult());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering one handler for a text/plain ACTION_SEND lets the share start a chooser
        // whose wrapped intent carries the URL as text and "title" as the subject.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "com.example.share.ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        NeteaseSdkWrapper.GameShare("https://game.example/invite/8");
        idle();
        assertEquals(1, NeteaseSdkWrapper.QueryShareResult());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://game.example/invite/8", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("title", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
