/*
 * String and resource helpers for the login screens.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;

public class ToolUtils {
    public static boolean isEmtpty(String text) {
        // Whitespace-only text also counts as empty.
        return text == null || text.trim().isEmpty();
    }

    /**
     * The "name+code" entries of the app's ne_sh_area_codes array.
     */
    public static String[] getAreaCodes(Context context) {
        // getIdentifier gives 0 when the array is absent, and getStringArray(0) then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier("ne_sh_area_codes", "array", context.getPackageName());
        return context.getResources().getStringArray(id);
    }
}
