/*
 * Stand-in for the Boltrend share tool (a share service, not rebuilt here): Facebook is not here,
 * so the page goes to Android's share sheet. Only what NeteaseSdkWrapper calls.
 */
package com.boltrend.tool.utils;

import android.content.Context;

public class ResourceUtils {
    /** The app's drawable of that name, or 0. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
