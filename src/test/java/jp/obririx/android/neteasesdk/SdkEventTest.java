/*
 * Checks that SdkEvent.create, overloaded on each event-data class, sets the type code and stores
 * the same object in the one field that matches its class. The type codes run from 1 to 9 in the
 * order init, login success, login failed, logout, close, SDK exit, no exit, user refuse and sign
 * error. It runs under plain JUnit, with no Robolectric runner.
 */
package jp.obririx.android.neteasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import jp.obririx.android.neteasesdk.eventdata.CloseEventData;
import jp.obririx.android.neteasesdk.eventdata.InitEventData;
import jp.obririx.android.neteasesdk.eventdata.LoginFailedEventData;
import jp.obririx.android.neteasesdk.eventdata.LoginSuccessEventData;
import jp.obririx.android.neteasesdk.eventdata.LogoutEventData;
import jp.obririx.android.neteasesdk.eventdata.NoExitEventData;
import jp.obririx.android.neteasesdk.eventdata.SDKExitEventData;
import jp.obririx.android.neteasesdk.eventdata.SignErrorEventData;
import jp.obririx.android.neteasesdk.eventdata.UserRefuseProEventData;

import org.junit.Test;

public class SdkEventTest {
    @Test
    public void eachEventDataGetsItsTypeAndField() {
        InitEventData init = new InitEventData();
        // assertSame, not assertEquals, shows that the event holds the passed object itself; each
        // create call builds a separate event, and type is read from the second one.
        assertSame(init, SdkEvent.create(init).initEventData);
        assertEquals(1, SdkEvent.create(init).type);
        LoginSuccessEventData success = new LoginSuccessEventData();
        assertSame(success, SdkEvent.create(success).loginSuccessEventData);
        assertEquals(2, SdkEvent.create(success).type);
        LoginFailedEventData failed = new LoginFailedEventData();
        assertSame(failed, SdkEvent.create(failed).loginFailedEventData);
        assertEquals(3, SdkEvent.create(failed).type);
        LogoutEventData logout = new LogoutEventData();
        assertSame(logout, SdkEvent.create(logout).logoutEventData);
        assertEquals(4, SdkEvent.create(logout).type);
        CloseEventData close = new CloseEventData();
        assertSame(close, SdkEvent.create(close).closeEventData);
        assertEquals(5, SdkEvent.create(close).type);
        SDKExitEventData exit = new SDKExitEventData();
        // Field names do not always follow the class names: SDK exit goes to sdkexitEventData, no
        // exit to noexitEventData and user refuse to userRPEventData.
        assertSame(exit, SdkEvent.create(exit).sdkexitEventData);
        assertEquals(6, SdkEvent.create(exit).type);
        NoExitEventData noExit = new NoExitEventData();
        assertSame(noExit, SdkEvent.create(noExit).noexitEventData);
        assertEquals(7, SdkEvent.create(noExit).type);
        UserRefuseProEventData refuse = new UserRefuseProEventData();
        assertSame(refuse, SdkEvent.create(refuse).userRPEventData);
        assertEquals(8, SdkEvent.create(refuse).type);
        SignErrorEventData sign = new SignErrorEventData();
        assertSame(sign, SdkEvent.create(sign).signErrorEventData);
        assertEquals(9, SdkEvent.create(sign).type);
    }
}
