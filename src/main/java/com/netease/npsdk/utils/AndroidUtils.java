/*
 * Static helpers that log under one tag and read facts about the device and the app: the
 * application context found through reflection, the ANDROID_ID as a number, the versionCode and
 * the active network type. getDeviceId and getNetWorkType go straight through
 * getApplicationContext, so they need the application to exist.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

/**
 * Device and app facts for the SDK's statistics, and its log output.
 */
public class AndroidUtils {
    private static final String TAG = "NPSDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(Throwable throwable) {
        // getMessage can be null; String.valueOf turns that into the text "null", so Log always
        // gets a message.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * The application of the running process, or null before it exists.
     */
    public static Context getApplicationContext() {
        try {
            // currentApplication is a static method of the framework's ActivityThread, reached by
            // reflection and invoked with a null receiver; any failure is logged and gives null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            log(e);
            return null;
        }
    }

    /**
     * The ANDROID_ID's 16 hex digits as one unsigned 64-bit value, or 0 when the device has none.
     */
    public static long getDeviceId() {
        String id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Parsed as unsigned base 16, so "00000000000000ff" gives 255 and a value with the top bit
        // set becomes a negative long; text that is not hex throws NumberFormatException.
        return id == null ? 0 : Long.parseUnsignedLong(id, 16);
    }

    /**
     * The app's versionCode, or 0 when it cannot be read.
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The ConnectivityManager type of the active network, or -1 with none.
     */
    public static int getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
