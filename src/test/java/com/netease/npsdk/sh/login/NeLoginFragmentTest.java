/*
 * Exercises the phone-number login dialog NeLoginFragment inside a Robolectric GameActivity: its
 * logo, prefilled account, number input, verification-code request, area-code list, close path and
 * links to other login screens. Each test resets the static LoginInfo fields and counts
 * login-listener calls in closed, then opens the dialog through show with boolean arguments,
 * idling the main looper so the view exists before it is queried. Clicks go through click, which
 * first advances the clock so the fragment's double-click guard accepts each one. Values from the
 * previous login are written by prefs into the npsdk shared preferences before the dialog is
 * shown.
 */
package com.netease.npsdk.sh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.boltrend.powertc.R;
import com.epicgames.ue4.GameActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.protocol.VerifyCodeProtocol;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NeLoginFragmentTest {
    private GameActivity activity;
    private NeLoginFragment fragment;
    /**
     * How many times the login listener has fired; the close test expects it to stay at 1 after
     * the first close.
     */
    private int closed;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // These LoginInfo fields are static and outlive each test, so they are reset before any
        // dialog is shown.
        LoginInfo.isWestern = 0;
        LoginInfo.mAreaCode = null;
        closed = 0;
        NPUserCenter.instance().setLoginListener(() -> closed++);
    }

    /**
     * Writes the three values the dialog reads when it starts: the type of the last login, its
     * account text, and a flag that, when true, keeps close from calling the listener.
     */
    private void prefs(int loginType, String account, boolean loginFlag) {
        // commit writes synchronously, unlike apply, so the dialog created next already sees the
        // values.
        activity.getSharedPreferences("npsdk", Context.MODE_PRIVATE).edit()
                .putInt("login_type", loginType).putString("account", account).putBoolean("login_flag", loginFlag).commit();
    }

    private void show(String... flags) {
        Bundle args = new Bundle();
        for (String flag : flags) {
            // A leading ! stores the flag as false with the ! removed, so !isShowPassword becomes
            // isShowPassword=false, while a plain name is stored as true.
            args.putBoolean(flag.replace("!", ""), !flag.startsWith("!"));
        }
        fragment = new NeLoginFragment();
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "NeLoginFragment");
        // Showing commits a fragment transaction that only runs when the main looper is idled.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    private void click(int id) {
        // 600 ms is more than the 500 ms the guard requires between accepted clicks, so every
        // click made through this helper counts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        view(id).performClick();
        idle();
    }

    private Fragment opened(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Types a number and presses next, the two steps every code-request test repeats.
     */
    private void next(String number) {
        ((EditText) view(R.id.moble_number)).setText(number);
        click(R.id.next);
    }

    @Test
    public void logoFollowsIsWestern() {
        int[] logos = {R.drawable.ne_sh_icon_sdk_login_logo_l, R.drawable.ne_sh_icon_sdk_login_logo,
                R.drawable.ne_sh_logo_sdk_boltrend_game_l, R.drawable.ne_sh_logo_sdk_boltrend_game_r,
                R.drawable.ne_sh_icon_sdk_login_bc_logo_1, R.drawable.ne_sh_icon_sdk_login_bc_logo};
        for (int i = 0; i < logos.length; i++) {
            // Each pass sets 1.5, 2.5 and so on up to 6.5 and expects logos[i], so each value
            // selects the logo at the same position in the array.
            LoginInfo.isWestern = i + 1.5;
            show();
            assertEquals(View.VISIBLE, view(R.id.im_logo).getVisibility());
            assertEquals(logos[i], shadowOf(view(R.id.im_logo).getBackground()).getCreatedFromResId());
            // Dismissed so the next show builds a fresh dialog under the same tag.
            fragment.dismissAllowingStateLoss();
        }
        // A value past the last logo leaves the logo view invisible rather than gone.
        LoginInfo.isWestern = 7;
        show();
        assertEquals(View.INVISIBLE, view(R.id.im_logo).getVisibility());
    }

    @Test
    public void lastPhoneAccountIsPrefilled() {
        // Login type 1 with a dash-separated account splits into area code 852 and number
        // 91234567, and a prefilled number already enables next.
        prefs(1, "852-91234567", false);
        show();
        assertEquals("852", ((TextView) view(R.id.area_code)).getText().toString());
        assertEquals("91234567", ((EditText) view(R.id.moble_number)).getText().toString());
        assertTrue(view(R.id.next).isEnabled());
        fragment.dismissAllowingStateLoss();

        // Type 2 keeps the whole account as the number and shows 86 as the area code.
        prefs(2, "13800138000", false);
        show();
        assertEquals("86", ((TextView) view(R.id.area_code)).getText().toString());
        assertEquals("13800138000", ((EditText) view(R.id.moble_number)).getText().toString());
        fragment.dismissAllowingStateLoss();

        // The stored type 2 account is still present, but noShowNumber leaves the field empty and
        // the area code shows 886 instead.
        show("noShowNumber");
        assertEquals("", ((EditText) view(R.id.moble_number)).getText().toString());
        assertEquals("886", ((TextView) view(R.id.area_code)).getText().toString());
        fragment.dismissAllowingStateLoss();

        // A type 3 account holds an email-like value, so the number field stays empty and the area
        // code comes from LoginInfo.mAreaCode.
        prefs(3, "a@b.example", false);
        LoginInfo.mAreaCode = "81";
        show();
        assertEquals("", ((EditText) view(R.id.moble_number)).getText().toString());
        assertEquals("81", ((TextView) view(R.id.area_code)).getText().toString());
    }

    @Test
    public void typingStripsSpacesStylesAndEnablesNext() {
        show();
        EditText number = view(R.id.moble_number);
        Button next = view(R.id.next);
        assertFalse(next.isEnabled());
        // The input handling removes the spaces and puts the cursor at the end, so 11 is the
        // length of the stripped number.
        number.setText("138 0013 8000");
        assertEquals("13800138000", number.getText().toString());
        assertEquals(11, number.getSelectionStart());
        assertTrue(next.isEnabled());
        assertEquals(View.VISIBLE, view(R.id.clean).getVisibility());
        // Non-empty input switches the text colour and both backgrounds to their active look.
        assertEquals(Color.parseColor("#333333"), number.getCurrentTextColor());
        assertEquals(R.drawable.ne_sh_next_step, shadowOf(next.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ne_sh_phone_number_input_pre,
                shadowOf(view(R.id.phone_number).getBackground()).getCreatedFromResId());

        // Clearing turns next back to disabled with its default drawable and hides the clear
        // button.
        click(R.id.clean);
        assertEquals("", number.getText().toString());
        assertFalse(next.isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.clean).getVisibility());
        assertEquals(R.drawable.ne_sh_next_step_default, shadowOf(next.getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextAsksForACodeAndOpensTheCodeScreen() {
        show();
        ((TextView) view(R.id.area_code)).setText("86");
        // With area code 86, ten digits fail the length check: a toast appears and no code screen
        // opens.
        next("1380013800");
        assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(opened("VerifyCodeFragment"));

        // Eleven digits pass, and the code screen receives the area code, the bare number and type
        // 1 as arguments.
        next("13800138000");
        assertEquals("The verification code has been sent.", ShadowToast.getTextOfLatestToast());
        Bundle args = opened("VerifyCodeFragment").getArguments();
        assertEquals("86", args.getString("areaCode"));
        assertEquals("13800138000", args.getString("number"));
        assertEquals(1, args.getInt("type"));
    }

    @Test
    public void otherAreasSendCodeDashNumberAndAnswersAreHandled() {
        show();
        ((TextView) view(R.id.area_code)).setText("852");
        // Outside 86 the request carries the area code and number joined by a dash, as both the
        // logged request and the number argument show.
        next("91234567");
        assertTrue(ShadowLog.getLogsForTag("VerifyCodeProtocol").get(0).msg.endsWith(" 852-91234567"));
        assertEquals("852-91234567", opened("VerifyCodeFragment").getArguments().getString("number"));
        // The code screen is removed so the following attempts start with none open.
        opened("VerifyCodeFragment").getFragmentManager().beginTransaction()
                .remove(opened("VerifyCodeFragment")).commitAllowingStateLoss();
        idle();

        ShadowToast.reset();
        // An answer with code 21 produces neither a toast nor the code screen.
        VerifyCodeProtocol.instance().setNextAnswer(21, "wait");
        next("91234567");
        assertNull(ShadowToast.getLatestToast());
        assertNull(opened("VerifyCodeFragment"));

        // Here code 5 shows the server's message as a toast and opens nothing.
        VerifyCodeProtocol.instance().setNextAnswer(5, "Too many requests");
        next("91234567");
        assertEquals("Too many requests", ShadowToast.getTextOfLatestToast());
        assertNull(opened("VerifyCodeFragment"));

        // An empty number asks nothing.
        ShadowLog.clear();
        // Three spaces count as empty once they are stripped, so no request reaches the protocol
        // log.
        next("   ");
        assertTrue(ShadowLog.getLogsForTag("VerifyCodeProtocol").isEmpty());
    }

    @Test
    public void areaCodeListPicksTheCode() {
        show();
        click(R.id.area_code_layout);
        assertEquals(View.VISIBLE, view(R.id.show_area_code).getVisibility());
        ListView list = view(R.id.area_code_list);
        // The list holds five area codes, and position 1 is 852; choosing one hides the list
        // again.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("852", ((TextView) view(R.id.area_code)).getText().toString());
        assertEquals(View.GONE, view(R.id.show_area_code).getVisibility());

        // A second click within 500 ms is ignored.
        click(R.id.area_code_layout);
        // performClick bypasses the helper's clock advance, so the list would only reappear if the
        // guard let this second click through.
        view(R.id.show_area_code).setVisibility(View.GONE);
        view(R.id.area_code_layout).performClick();
        assertEquals(View.GONE, view(R.id.show_area_code).getVisibility());
    }

    @Test
    public void closeTellsTheListenerUnlessLoggedIn() {
        show();
        // With no login flag stored, closing calls the listener once and dismisses the dialog.
        click(R.id.close);
        assertEquals(1, closed);
        assertFalse(fragment.isAdded());

        // With the login flag true, closing still dismisses the dialog but leaves the count at 1.
        prefs(0, "", true);
        show();
        click(R.id.close);
        assertEquals(1, closed);
        assertFalse(fragment.isAdded());

        // isshow reveals the back arrow; with the login flag still true from above, back dismisses
        // and the count stays at 1.
        show("isshow");
        assertEquals(View.VISIBLE, view(R.id.im_back).getVisibility());
        click(R.id.im_back);
        assertEquals(1, closed);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void otherLoginScreensOpen() {
        show();
        // Password login opens NePhonePassWordFragment under the tag NePhoneLoginFragment.
        click(R.id.password_login);
        assertTrue(opened("NePhoneLoginFragment") instanceof NePhonePassWordFragment);
        click(R.id.other_login);
        // Other login opens the more-login screen with type 0 and every sub-login shown.
        Bundle more = opened("MoreLoginFragment").getArguments();
        assertEquals(0, more.getInt("type"));
        assertTrue(more.getBoolean("showAllSubLogin"));
        // A plain View with the entry's id is enough, as onNoDoubleClick acts here on the id
        // alone.
        View email = new View(activity);
        email.setId(R.id.netease_email_login);
        fragment.onNoDoubleClick(email);
        idle();
        // The email screen is opened with oType 1.
        assertEquals(1, opened("NeEmailLoginFragment").getArguments().getInt("oType"));
        // This screen offers no quick login of its own: the entry leaves it open.
        email.setId(R.id.quick_login);
        fragment.onNoDoubleClick(email);
        assertTrue(fragment.isAdded());
    }

    @Test
    public void flagsHideTheEntries() {
        // issecond, islogin and isShowPassword=false together leave the other-login, password,
        // next and back entries invisible.
        show("issecond", "!isShowPassword", "islogin");
        assertEquals(View.INVISIBLE, view(R.id.other_login).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.password_login).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.next).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.im_back).getVisibility());
    }
}
