/*
 * Stand-in for the NetEase online SDK (sign-in and payment services, not rebuilt here): only what
 * NeteaseSdkWrapper and NeteaseStoreLib call.
 */
package com.netease.nusdk.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers later on the main thread, as the SDK does after its own screens. Init succeeds, login
 * signs in a guest and pay answers unpaid, unless a test's own call says otherwise.
 */
public class NEOnlineHelper {
    private static final String TAG = "NEOnlineHelper";
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final Map<String, String> sData = new HashMap<>();
    private static NEOnlineLoginListener sLoginListener;
    private static boolean sFailNextInit;
    private static String sFailNextLogin;
    private static boolean sPaying;

    /** Test hook: the next init reports "fail". */
    public static void failNextInit() {
        sFailNextInit = true;
    }

    /** Test hook: the next login fails with this code. */
    public static void failNextLogin(String code) {
        sFailNextLogin = code;
    }

    /** Test hook: pay is paid for instead of failing. */
    public static void setPaying(boolean paying) {
        sPaying = paying;
    }

    /** Test hook: the user switches to another account in the SDK's own screen. */
    public static void switchAccount() {
        sMain.post(() -> sLoginListener.onSwitchAccount(newGuest(), null));
    }

    public static void setLoginListener(Activity activity, NEOnlineLoginListener listener) {
        sLoginListener = listener;
    }

    public static void onCreate(Activity activity, final NEOnlineInitListener listener) {
        final String status = sFailNextInit ? "fail" : "success";
        sFailNextInit = false;
        sMain.post(() -> listener.onResponse(status, ""));
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void login(Activity activity, final Object extra) {
        final String failure = sFailNextLogin;
        sFailNextLogin = null;
        sMain.post(() -> {
            if (failure != null) {
                sLoginListener.onLoginFailed(failure, extra);
            } else {
                sLoginListener.onLoginSuccess(newGuest(), extra);
            }
        });
    }

    public static void logout(Activity activity, final Object extra) {
        sMain.post(() -> sLoginListener.onLogout(extra));
    }

    public static synchronized void setData(Activity activity, String key, String value) {
        Log.i(TAG, "setData " + key + "=" + value);
        sData.put(key, value);
    }

    public static synchronized String getData(Activity activity, String key, String defaultValue) {
        return sData.containsKey(key) ? sData.get(key) : defaultValue;
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
            String zoneId, String zoneName) {
        Log.i(TAG, "setRoleData " + roleId + "," + roleName + "," + roleLevel + "," + zoneId + "," + zoneName);
    }

    public static void pay(Activity activity, int unitPrice, String unitName, String unitId, String currency,
            int count, String callbackInfo, String callbackUrl, final NEOnlinePayResultListener listener) {
        Log.i(TAG, "pay " + unitId + " x" + count + " " + unitPrice + " " + currency);
        final boolean paid = sPaying;
        sMain.post(() -> {
            if (paid) {
                listener.onOderNo(UUID.randomUUID().toString());
                listener.onSuccess("paid");
            } else {
                listener.onFailed("unpaid");
            }
        });
    }

    private static NEOnlineUser newGuest() {
        String id = UUID.randomUUID().toString();
        return new NEOnlineUser(UUID.randomUUID().toString(), "guest", id, "guest-" + id.substring(0, 8));
    }
}
