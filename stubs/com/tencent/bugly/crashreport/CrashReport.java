/*
 * Stand-in for Bugly's crash reporter (a crash-reporting service, not rebuilt here): logs what it is
 * given.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    /**
     * Only logs, whereas Bugly starts capturing crash reports.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "initCrashReport " + appId);
    }

    public static void putUserData(Context context, String key, String value) {
        Log.i(TAG, "putUserData " + key + "=" + value);
    }
}
