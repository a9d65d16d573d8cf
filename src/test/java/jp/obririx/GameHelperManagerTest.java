/*
 * Checks that GameHelperManager acts as an always signed-in service that never starts a login
 * flow: authentication, sign-in and achievement calls on a live activity leave isSignedIn true and
 * isLoginIn false, both before and after signOut. The main looper is idled after each batch so any
 * posted work has run before the flags are read.
 */
package jp.obririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameHelperManagerTest {
    @Test
    public void alwaysSignedInSoNoLoginStarts() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameHelperManager.authenticate(activity);
        GameHelperManager.signIn(activity);
        GameHelperManager.showAchievement(activity);
        GameHelperManager.unlockAchievement(activity, 3);
        GameHelperManager.unlockAchievements(activity, new int[] {1, 2});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameHelperManager.isSignedIn());
        assertFalse(GameHelperManager.isLoginIn());
        GameHelperManager.signOut(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameHelperManager.isLoginIn());
        // After sign-out the player id and name are empty strings rather than null.
        assertEquals("", GameHelperManager.getPlayerId());
        assertEquals("", GameHelperManager.getPlayerName());
    }
}
