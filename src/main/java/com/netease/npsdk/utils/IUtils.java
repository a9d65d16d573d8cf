/*
 * Reads the SDK's app ids from the running application's manifest meta-data and holds small shared
 * helpers: the preferences file name, a lazily made main-thread Handler and a login flag kept in
 * those preferences. Every lookup goes through AndroidUtils.getApplicationContext, so these calls
 * need the application to exist.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's ids, read from the app's manifest meta-data, and its shared state.
 */
public class IUtils {
    /**
     * Name of the private SharedPreferences file that UserInfo also reads.
     */
    public static final String PREFERENCES = "npsdk";
    private static Handler sMainHandler;

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String getAppId() {
        return getMetaData("npsdk.appid");
    }

    public static long getMiddleAppid() {
        return parseLong(getMetaData("npsdk.middle.appid"));
    }

    public static long getMiddleChannelId() {
        return parseLong(getMetaData("npsdk.middle.channelid"));
    }

    public static synchronized Handler getMainHandler() {
        // The lazy creation is synchronized, so all callers share one Handler on the main looper.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * True once the SDK has logged a user in, as kept in its preferences.
     */
    public static boolean getLoginFlag() {
        return AndroidUtils.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("login_flag", false);
    }

    private static String getMetaData(String key) {
        Context context = AndroidUtils.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Numeric meta-data comes back as a boxed number, so toString yields its decimal text;
            // a missing key or a missing meta-data bundle gives an empty string.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static long parseLong(String value) {
        try {
            // An empty or non-numeric value, as from a missing key, gives 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
