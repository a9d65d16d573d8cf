/*
 * Checks, on the resources of a set-up GameActivity, that Achievements.getString maps indexes 0 to
 * 31 to achievement id strings and gives an empty string on either side of that range.
 */
package jp.obririx.android.googleplayservices.achievement;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    @Test
    public void indexesGiveTheReleaseIdsAndOthersNothing() {
        Resources res = Robolectric.buildActivity(GameActivity.class).setup().get().getResources();
        // Indexes 0, 12, 21 and 31 sample the first, middle and last entries; 32 and -1 sit just
        // past each end, where an empty string, not an exception, is expected.
        assertEquals("pawasaka_login_2", Achievements.getString(0, res));
        assertEquals("pawasaka_stadium_play_15", Achievements.getString(12, res));
        assertEquals("pawasaka_stadium_league_star", Achievements.getString(21, res));
        assertEquals("pawasaka_challenge_100", Achievements.getString(31, res));
        assertEquals("", Achievements.getString(32, res));
        assertEquals("", Achievements.getString(-1, res));
    }
}
