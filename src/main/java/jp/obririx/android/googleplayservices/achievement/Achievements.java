/*
 * Maps an integer achievement index to the achievement id text held in Android string resources.
 * Each of two nested enums pairs the indices 0 to 31 with an R.string resource id: one table uses
 * the release set of resource names, the other the debug set. getString walks the release table,
 * checks each constant with match, and reads the first hit's resource through the given Resources,
 * returning an empty string when no index matches. The tables hold no mutable state, so a lookup
 * needs only a Resources object and no earlier calls.
 */
package jp.obririx.android.googleplayservices.achievement;

import android.content.res.Resources;

import com.boltrend.powertc.R;

public class Achievements
{
    /**
     * Release table: each constant stores an explicit index and a resource id, with indices 0 to
     * 31 in declaration order and no gaps, so each index belongs to exactly one constant.
     */
    static enum AchievementsInfo_release
    {
        E0(0, R.string.achievement_pawasaka_login_2),
        E1(1, R.string.achievement_pawasaka_login_7),
        E2(2, R.string.achievement_pawasaka_login_14),
        E3(3, R.string.achievement_pawasaka_login_20),
        E4(4, R.string.achievement_pawasaka_login_30),

        E5(5, R.string.achievement_pawasaka_success_5),
        E6(6, R.string.achievement_pawasaka_success_10),
        E7(7, R.string.achievement_pawasaka_success_20),
        E8(8, R.string.achievement_pawasaka_success_30),
        E9(9, R.string.achievement_pawasaka_success_40),
        E10(10, R.string.achievement_pawasaka_success_50),

        E11(11, R.string.achievement_pawasaka_stadium_play_5),
        E12(12, R.string.achievement_pawasaka_stadium_play_15),
        E13(13, R.string.achievement_pawasaka_stadium_play_30),
        E14(14, R.string.achievement_pawasaka_stadium_play_50),

        E15(15, R.string.achievement_pawasaka_stadium_league_rookie),
        E16(16, R.string.achievement_pawasaka_stadium_league_veteran),
        E17(17, R.string.achievement_pawasaka_stadium_league_bronze),
        E18(18, R.string.achievement_pawasaka_stadium_league_silver),
        E19(19, R.string.achievement_pawasaka_stadium_league_gold),
        E20(20, R.string.achievement_pawasaka_stadium_league_platinum),
        E21(21, R.string.achievement_pawasaka_stadium_league_star),

        E22(22, R.string.achievement_pawasaka_challenge_10),
        E23(23, R.string.achievement_pawasaka_challenge_20),
        E24(24, R.string.achievement_pawasaka_challenge_30),
        E25(25, R.string.achievement_pawasaka_challenge_40),
        E26(26, R.string.achievement_pawasaka_challenge_50),
        E27(27, R.string.achievement_pawasaka_challenge_60),
        E28(28, R.string.achievement_pawasaka_challenge_70),
        E29(29, R.string.achievement_pawasaka_challenge_80),
        E30(30, R.string.achievement_pawasaka_challenge_90),
        E31(31, R.string.achievement_pawasaka_challenge_100);

        /**
         * Number that getString compares against; it is stored apart from ordinal(), so match
         * reads this field rather than the constant's position.
         */
        private int index;
        /**
         * An R.string resource identifier, not the achievement id text itself; the text only
         * exists after Resources.getString resolves it.
         */
        private int id;

        private AchievementsInfo_release(int idx, int id)
        {
            this.index = idx;
            this.id = id;
        }

        /**
         * True only when this constant's index equals idx; for example E6.match(6) is true and
         * every other release constant returns false for 6.
         */
        public boolean match(int idx)
        {
            return this.index == idx;
        }

        public int getId()
        {
            return this.id;
        }

    }

    /**
     * Debug table using the same 0 to 31 indices but pointing at the debug set of resource names;
     * its match and getId work as in the release table.
     */
    static enum AchievementsInfo_debug
    {
        E0(0, R.string.achievement_ssuccess_login_2),
        E1(1, R.string.achievement_ssuccess_login_7),
        E2(2, R.string.achievement_ssuccess_login_14),
        E3(3, R.string.achievement_ssuccess_login_20),
        E4(4, R.string.achievement_ssuccess_login_30),

        E5(5, R.string.achievement_ssuccess_success_5),
        E6(6, R.string.achievement_ssuccess_success_10),
        E7(7, R.string.achievement_ssuccess_success_20),
        E8(8, R.string.achievement_ssuccess_success_30),
        E9(9, R.string.achievement_ssuccess_success_40),
        E10(10, R.string.achievement_ssuccess_success_50),

        E11(11, R.string.achievement_ssuccess_stadium_play_5),
        E12(12, R.string.achievement_ssuccess_stadium_play_15),
        E13(13, R.string.achievement_ssuccess_stadium_play_30),
        E14(14, R.string.achievement_ssuccess_stadium_play_50),

        E15(15, R.string.achievement_ssuccess_stadium_league_rookie),
        E16(16, R.string.achievement_ssuccess_stadium_league_veteran),
        E17(17, R.string.achievement_ssuccess_stadium_league_bronze),
        E18(18, R.string.achievement_ssuccess_stadium_league_silver),
        E19(19, R.string.achievement_ssuccess_stadium_league_gold),
        E20(20, R.string.achievement_ssuccess_stadium_league_platinum),
        E21(21, R.string.achievement_ssuccess_stadium_league_star),

        E22(22, R.string.achievement_ssuccess_challenge_10),
        E23(23, R.string.achievement_ssuccess_challenge_20),
        E24(24, R.string.achievement_ssuccess_challenge_30),
        E25(25, R.string.achievement_ssuccess_challenge_40),
        E26(26, R.string.achievement_ssuccess_challenge_50),
        E27(27, R.string.achievement_ssuccess_challenge_60),
        E28(28, R.string.achievement_ssuccess_challenge_70),
        E29(29, R.string.achievement_ssuccess_challenge_80),
        E30(30, R.string.achievement_ssuccess_challenge_90),
        E31(31, R.string.achievement_ssuccess_challenge_100);

        private int index;
        private int id;

        private AchievementsInfo_debug(int idx, int id)
        {
            this.index = idx;
            this.id = id;
        }

        public boolean match(int idx)
        {
            return this.index == idx;
        }

        public int getId()
        {
            return this.id;
        }

    }

	/**
	 * Get the achievement id string for an index.
	 *
	 * @param index achievement index.
	 * @param resources resources to read the string from.
	 * @return achievement id, or an empty string if the index is unknown.
	 */
	public static String getString(int index, Resources resources)
    {
        // Stays the result when no constant matches, for example for index -1 or 32.
        String achievementId = "";
        // Linear scan over the 32 release constants; values() hands back a new array on each call.
        for (AchievementsInfo_release info_release : AchievementsInfo_release.values())
        {
            if (info_release.match(index))
            {
                // For index 6 the scan stops at E6 and resolves its resource id through the given
                // Resources; break keeps the first match, and indices here are unique anyway.
                achievementId = resources.getString(info_release.getId());
                break;
            }
        }
        return achievementId;
	}
}
